/*
 * Holds the whole mini-game screen state as one value, starting in practice mode with no wager and
 * a loading sub-state.
 */
package com.vellazo.minigame.state

import com.vellazo.minigame.MiniGameMode
import com.vellazo.sdk.core.achievement.LucraAchievement

/**
 * Since it is a data class, changes are made through copy, and each change yields a new value.
 */
internal data class MiniGameScreenState(
    /** Backend game id. */
    val gameId: String = "",
    val gameMode: MiniGameMode = MiniGameMode.Practice,
    /** Wager amount; null when there is none. */
    val amount: Double? = null,
    val subState: SubState = SubState.Loading("Starting session…"),
    /** Which qualification gate the user tried to satisfy. */
    val pendingQualification: PendingQualification? = null,
    /** Achievement to show, if any. */
    val activeAchievement: LucraAchievement? = null,
)
