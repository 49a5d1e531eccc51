/*
 * Plain stand-in for the game server, which is not available here. It checks a plain account
 * state that the host sets, reports the launch steps one after another on a worker thread, as a
 * network call would, and hands back a new session whose page lies under the base URL the host
 * passes in.
 */
package com.vellazo.sdk.core.contest.minigame

import com.vellazo.minigame.MiniGameLaunchStep
import com.vellazo.sdk.core.contest.UserStateError
import com.vellazo.sdk.core.minigames.LucraMiniGameMode
import com.vellazo.sdk.core.minigames.toMiniGameMode
import java.util.UUID
import kotlin.concurrent.thread

class LocalGameServer(
    private val baseUrl: String,
    @Volatile var account: Account = Account(),
    /** How long each launch step takes. */
    private val stepMillis: Long = 300L,
) : MiniGameInteractions {
    data class Account(
        val verified: Boolean = true,
        val balance: Double = 0.0,
        val demographicsComplete: Boolean = true,
        val regionAllowed: Boolean = true,
    )

    override fun startMiniGame(
        gameId: String,
        mode: LucraMiniGameMode,
        amount: Double?,
        matchupId: String?,
        onProgressUpdate: (MiniGameLaunchStep) -> Unit,
        callback: (MiniGameInteractions.StartMiniGameResult) -> Unit,
    ) {
        thread(name = "LocalGameServer") {
            onProgressUpdate(MiniGameLaunchStep.CheckingEligibility)
            Thread.sleep(stepMillis)
            val account = account
            val failure = when {
                !account.regionAllowed -> UserStateError.NotAllowed
                !account.verified -> UserStateError.Unverified
                !account.demographicsComplete -> UserStateError.DemographicInformationMissing
                amount != null && amount > account.balance -> UserStateError.InsufficientFunds
                else -> null
            }
            if (failure != null) {
                callback(MiniGameInteractions.StartMiniGameResult.Failure(failure))
                return@thread
            }
            for (step in listOf(MiniGameLaunchStep.CreatingSession, MiniGameLaunchStep.LoadingGame)) {
                onProgressUpdate(step)
                Thread.sleep(stepMillis)
            }
            val session = MiniGameInteractions.MiniGameSession(
                iframeUrl = "$baseUrl/$gameId?mode=${mode.toMiniGameMode().apiValue}",
                sessionId = UUID.randomUUID().toString(),
                matchupId = matchupId,
            )
            callback(MiniGameInteractions.StartMiniGameResult.Success(session))
        }
    }
}
