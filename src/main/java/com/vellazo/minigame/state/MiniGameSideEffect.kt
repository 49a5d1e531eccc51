/*
 * Defines one-shot actions for the screen's host to carry out: dismissal, navigation, permission
 * requests and haptics.
 */
package com.vellazo.minigame.state

internal sealed interface MiniGameSideEffect {
    /** Close the mini-game screen. */
    data object Dismiss : MiniGameSideEffect

    /**
     * Navigate to the matchup-details screen for [matchupId].
     */
    data class NavigateToMatchupDetails(val matchupId: String) : MiniGameSideEffect

    /**
     * These navigation targets match PendingQualification's VerifyId, Demographics and AddFunds
     * entries, one destination for each gate.
     */
    data object NavigateToVerifyId : MiniGameSideEffect
    data object NavigateToCollectDemographicInfo : MiniGameSideEffect
    data object NavigateToAddFunds : MiniGameSideEffect
    /** Ask the user for location permission. */
    data object RequestLocationPermission : MiniGameSideEffect
    /** Fire haptic feedback to the user. */
    data class TriggerHaptic(val type: HapticType) : MiniGameSideEffect
}
