/*
 * Lists the steps the game server reports, in order, while it starts a session; displayText is
 * what the loading screen shows for each.
 */
package com.vellazo.minigame

enum class MiniGameLaunchStep(val displayText: String) {
    CheckingEligibility("Checking eligibility…"),
    CreatingSession("Creating session…"),
    LoadingGame("Loading game…"),
}
