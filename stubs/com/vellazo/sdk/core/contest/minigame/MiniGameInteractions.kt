/*
 * Stand-in for the SDK core's mini-game interactions, which are not available here: the request
 * that starts a mini-game session and its result.
 */
package com.vellazo.sdk.core.contest.minigame

import com.vellazo.minigame.MiniGameLaunchStep
import com.vellazo.sdk.core.contest.LucraError
import com.vellazo.sdk.core.minigames.LucraMiniGameMode

interface MiniGameInteractions {
    /** Reports each launch step through [onProgressUpdate], then the result through [callback]. */
    fun startMiniGame(
        gameId: String,
        mode: LucraMiniGameMode,
        amount: Double?,
        matchupId: String?,
        onProgressUpdate: (MiniGameLaunchStep) -> Unit,
        callback: (StartMiniGameResult) -> Unit,
    )

    data class MiniGameSession(
        val iframeUrl: String,
        val sessionId: String,
        val matchupId: String?,
    )

    sealed interface StartMiniGameResult {
        data class Success(val session: MiniGameSession) : StartMiniGameResult
        data class Failure(val failure: LucraError) : StartMiniGameResult
    }
}
