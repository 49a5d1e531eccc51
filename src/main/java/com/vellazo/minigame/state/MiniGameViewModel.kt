/*
 * Drives a mini game screen with an orbit MVI container. It reads launch arguments from saved
 * state and waits for a signed-in user. It then loads an achievement overlay and asks the host for
 * location permission. Granting permission starts a session. Progress steps and the result are
 * reduced into the sub-state, and qualification errors become navigation side effects. The
 * `pendingQualification` field in state links one failed start, the host's `onResume`, and the
 * retry that follows it. Closing emits a finished event once, then either opens matchup details or
 * dismisses.
 *
 * Turns a haptic name sent by the WebView into a HapticType, logging unknown names and using
 * Medium for them.
 */
package com.vellazo.minigame.state

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.vellazo.di.SdkDependencies
import com.vellazo.events.Event
import com.vellazo.events.EventService
import com.vellazo.minigame.MiniGameLaunchStep
import com.vellazo.minigame.MiniGameMode
import com.vellazo.sdk.core.achievement.AchievementInteractions
import com.vellazo.sdk.core.contest.APIError
import com.vellazo.sdk.core.contest.LucraError
import com.vellazo.sdk.core.contest.UserStateError
import com.vellazo.sdk.core.contest.minigame.MiniGameInteractions
import com.vellazo.sdk.core.di.LucraSdkGraph
import com.vellazo.sdk.core.minigames.toLucraMiniGameMode
import com.vellazo.sdk.core.user.UserService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import timber.log.Timber
import java.util.Locale

/**
 * ViewModel for the mini game screen.
 *
 * Owns the session lifecycle and the qualification retry:
 *
 * 1. In [onLocationPermissionAllowed], a mini game session is started.
 *
 * 2. When [MiniGameInteractions.startMiniGame] returns a qualification error
 *    (Unverified / InsufficientFunds / DemographicInformationMissing), the VM navigates
 *    to the matching resolution screen. On [onResume], the start is retried. If the same
 *    error occurs again, the screen dismisses.
 *
 * 3. When the game is closed ([onCloseGame]):
 *    - **FFA and 1v1 modes** with [handlePostNavigation] and a matchup ID — navigates to Matchup Details.
 *    - **Otherwise** (including Practice and Tournament) — dismisses back to the host.
 *
 * The [gameMode] determines user-facing messaging ("Searching for an opponent" for 1v1, etc.).
 */
internal class MiniGameViewModel(
    savedStateHandle: SavedStateHandle,
    private val achievementInteractions: AchievementInteractions,
    private val miniGameInteractions: MiniGameInteractions,
    private val eventService: EventService,
    private val userService: UserService,
) : ViewModel(), ContainerHost<MiniGameScreenState, MiniGameSideEffect> {

    /**
     * Holds the timing constants, the factory and the loading-text lookup, all shared by every
     * instance.
     */
    companion object {
        /**
         * Delay before dismissing the screen after the game is closed.
         */
        private const val DISMISS_DELAY_MS = 200L

        /**
         * Pause between storing a pending qualification and navigating to the screen
         * that resolves it.
         */
        private const val NAV_DEBOUNCE_CLEARANCE_MS = 600L

        /**
         * Builds the ViewModel from the SDK dependency container. The saved-state handle comes
         * from the creation extras, so navigation arguments arrive as `gameId`, `gameMode`, and
         * the optional keys.
         */
        fun Factory(deps: SdkDependencies): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast requires `deps` to be the graph type named here; any other
                // implementation throws `ClassCastException` when the ViewModel is created.
                val graph = deps as LucraSdkGraph
                MiniGameViewModel(
                    savedStateHandle = createSavedStateHandle(),
                    achievementInteractions = graph.achievementInteractions,
                    miniGameInteractions = graph.miniGameInteractions,
                    eventService = graph.eventService,
                    userService = graph.userService,
                )
            }
        }

        /**
         * The `when` is exhaustive over the enum with no else branch, so a new `MiniGameMode` will
         * not compile until it gets a loading text. This text is shown both at start and on each
         * retry in `onResume`.
         */
        private fun loadingTextFor(mode: MiniGameMode): String = when (mode) {
            MiniGameMode.Practice -> "Loading practice session…"
            MiniGameMode.OneVsOne -> "Searching for an opponent…"
            MiniGameMode.FreeForAll -> "Loading session…"
            MiniGameMode.Tournament -> "Loading tournament session…"
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Arguments (from saved state)
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Game ID read from [SavedStateHandle]. Required.
     */
    private val gameId: String = checkNotNull(savedStateHandle["gameId"])

    /**
     * Raw game mode string read from [SavedStateHandle]. Required.
     */
    private val gameModeRaw: String = checkNotNull(savedStateHandle["gameMode"])

    /**
     * Wager amount as a string, or null when absent. Parsed into [amount].
     */
    private val amountRaw: String? = savedStateHandle["amount"]

    /**
     * The matchup ID passed by the caller, or null when absent.
     */
    private val matchupId: String? = savedStateHandle["matchupId"]

    /**
     * Opt-in flag for SDK-handled post-close navigation.
     * Only applied for qualifying (non-practice/tournament) modes.
     */
    private val handlePostNavigation: Boolean = savedStateHandle["handlePostNavigation"] ?: false

    /**
     * Resolved game mode enum — used for semantic checks (e.g. whether to navigate
     * to matchup details after close).
     */
    private val gameMode: MiniGameMode = MiniGameMode.entries.first { it.apiValue == gameModeRaw }

    /**
     * Parsed wager amount, or null if absent or not a number.
     */
    private val amount: Double? = amountRaw?.toDoubleOrNull()

    /**
     * Set once by `onCloseGame` and never reset, so every later close call on this instance is a
     * no-op.
     */
    private var closeHandled = false

    /**
     * True while a [startSession] call is in-flight. Guards against duplicate session
     * starts from repeated location-permission callbacks or rapid [onResume] calls.
     */
    private var sessionInProgress = false

    // ──────────────────────────────────────────────────────────────────────────
    // Orbit container
    // ──────────────────────────────────────────────────────────────────────────

    override val container: Container<MiniGameScreenState, MiniGameSideEffect> = container(
        MiniGameScreenState(
            gameId = gameId,
            gameMode = gameMode,
            amount = amount,
            subState = SubState.Loading(loadingTextFor(gameMode)),
        ),
    ) {
        // Wait for the user session to be ready before fetching achievements.
        userService.getCurrentUserFlow().first { it is UserService.CurrentUserResponse.User }

        // Fetch the active achievement for the overlay.
        fetchActiveAchievement()

        // Ask the host to request location permission; it answers through
        // onLocationPermissionAllowed() or onLocationPermissionDenied().
        postSideEffect(MiniGameSideEffect.RequestLocationPermission)
    }

    /**
     * Called once the location permission is granted. Starts the session; repeated calls
     * are ignored while a start is in flight.
     */
    internal fun onLocationPermissionAllowed() {
        // The duplicate guard lives in `startSession` itself, so this entry point and the
        // `onResume` retry share one in-flight flag.
        startSession()
    }

    /**
     * Called when the user denies the location permission. Dismisses the screen.
     */
    internal fun onLocationPermissionDenied() = intent {
        // Denial ends the flow before any session is requested; `pendingQualification` and
        // `closeHandled` are left untouched.
        postSideEffect(MiniGameSideEffect.Dismiss)
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Achievement loading
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Fetches the user's achievements, keeps the unearned ones for this game and picks
     * the one with the highest current progress.
     *
     * Non-blocking. On failure the state is left unchanged.
     */
    private fun fetchActiveAchievement() {
        // Passes `gameId = null` so the request is not limited to one game. The filter below then
        // narrows the results to this screen's game locally.
        achievementInteractions.getUserAchievements(
            gameId = null,
            earned = false,
            activeOnly = true,
        ) { result ->
            if (result is AchievementInteractions.GetUserAchievementsResult.Success) {
                // Keeps only entries whose achievement belongs to this `gameId` and is not earned,
                // then takes the highest `currentProgress`. On a tie, `maxByOrNull` keeps the
                // first such entry. For example, progress values 3, 7, 7 select the first 7.
                val active = result.achievements
                    .filter { it.achievement?.gameId == gameId && !it.isEarned }
                    .maxByOrNull { it.currentProgress }
                // An empty filtered list gives null, and then the overlay field keeps its initial
                // value.
                if (active != null) {
                    // The result callback runs outside the container, so a fresh intent is needed
                    // to reduce state from it.
                    intent {
                        reduce { state.copy(activeAchievement = active) }
                    }
                }
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Session lifecycle
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Calls [MiniGameInteractions.startMiniGame] to initiate a new session.
     *
     * On success:
     * - Transitions the [SubState] to [SubState.Playing] with the iframe URL and sessionId.
     *
     * On error:
     * - [UserStateError.Unverified]: stores [PendingQualification.VerifyId] and posts
     *   [MiniGameSideEffect.NavigateToVerifyId]. On resume, the start is retried. If the
     *   same error occurs again, the screen dismisses.
     * - [UserStateError.InsufficientFunds]: same pattern as Unverified but
     *   navigates to the add-funds screen with [PendingQualification.AddFunds].
     * - [UserStateError.DemographicInformationMissing]: same pattern, navigates
     *   to demographic collection with [PendingQualification.Demographics].
     * - Other errors: shown on screen via the error sub-state.
     */
    private fun startSession() {
        // Drops the call while a start is in flight, for example a repeated permission callback or
        // a second `onResume`.
        if (sessionInProgress) return
        // Set synchronously before the intent is queued, so a second call made before the
        // coroutine runs already sees `true`. Only `onSessionResult` clears it, so a start whose
        // callback never fires blocks all later starts.
        sessionInProgress = true
        intent {
            // Passes the parsed `amount`, which may be null if the argument was missing or not
            // numeric. It also passes the caller's `matchupId`. Progress and result come back
            // through the two lambdas, each of which opens its own intent.
            miniGameInteractions.startMiniGame(
                gameId = gameId,
                mode = gameMode.toLucraMiniGameMode(),
                amount = amount,
                matchupId = matchupId,
                onProgressUpdate = { step -> onProgressUpdate(step) },
                callback = { result -> onSessionResult(result) },
            )
        }
    }

    private fun onProgressUpdate(step: MiniGameLaunchStep) = intent {
        // Each launch step replaces the loading text, so the screen shows the most recent step's
        // `displayText`.
        reduce { state.copy(subState = SubState.Loading(step.displayText)) }
    }

    private fun onSessionResult(result: MiniGameInteractions.StartMiniGameResult) = intent {
        // Cleared before the result is examined, so the retry from `onResume` after a navigation
        // can start a new session.
        sessionInProgress = false

        when (result) {
            is MiniGameInteractions.StartMiniGameResult.Success -> {
                // The session's own `matchupId` is stored in `Playing` so that `onCloseGame` can
                // prefer it over the launch argument.
                val session = result.session
                reduce {
                    state.copy(
                        subState = SubState.Playing(
                            iframeUrl = session.iframeUrl,
                            sessionId = session.sessionId,
                            matchupId = session.matchupId,
                        ),
                    )
                }
            }
            is MiniGameInteractions.StartMiniGameResult.Failure -> handleStartError(result.failure)
        }
    }

    /**
     * Runs as a separate intent, so the delays below do not hold the result intent open.
     */
    private fun handleStartError(error: LucraError) = intent {
        // Worked example: the first `Unverified` finds no pending value, so it stores `VerifyId`,
        // waits 600 ms and navigates. On return, `onResume` retries the start. A second
        // `Unverified` then matches `VerifyId` and dismisses. If the retry fails with
        // `InsufficientFunds` instead, the pending value switches to `AddFunds` and navigation
        // happens again.
        when (error) {
            is UserStateError.Unverified -> {
                // Already retried once for this qualification: dismiss. Otherwise remember
                // it so onResume retries, then navigate to resolve it.
                if (state.pendingQualification == PendingQualification.VerifyId) {
                    postSideEffect(MiniGameSideEffect.Dismiss)
                } else {
                    // Stored before navigating, so the pending value is already set when the host
                    // resumes and calls `onResume`.
                    reduce { state.copy(pendingQualification = PendingQualification.VerifyId) }
                    // Suspends this intent between storing the pending qualification and the
                    // navigation side effect.
                    delay(NAV_DEBOUNCE_CLEARANCE_MS)
                    postSideEffect(MiniGameSideEffect.NavigateToVerifyId)
                }
            }
            is UserStateError.InsufficientFunds -> {
                if (state.pendingQualification == PendingQualification.AddFunds) {
                    postSideEffect(MiniGameSideEffect.Dismiss)
                } else {
                    // Same two-step pattern as verification. A second consecutive
                    // `InsufficientFunds` after the retry dismisses instead of reopening
                    // add-funds.
                    reduce { state.copy(pendingQualification = PendingQualification.AddFunds) }
                    delay(NAV_DEBOUNCE_CLEARANCE_MS)
                    postSideEffect(MiniGameSideEffect.NavigateToAddFunds)
                }
            }
            is UserStateError.DemographicInformationMissing -> {
                if (state.pendingQualification == PendingQualification.Demographics) {
                    postSideEffect(MiniGameSideEffect.Dismiss)
                } else {
                    // Same pattern for demographics. The pending value only ever changes to
                    // another qualification, so errors of different kinds each get one navigation.
                    reduce { state.copy(pendingQualification = PendingQualification.Demographics) }
                    delay(NAV_DEBOUNCE_CLEARANCE_MS)
                    postSideEffect(MiniGameSideEffect.NavigateToCollectDemographicInfo)
                }
            }
            is UserStateError.NotAllowed -> {
                // A region restriction is shown as a fixed message and does not set a pending
                // qualification, so `onResume` does not retry it.
                reduce { state.copy(subState = SubState.Error("This game is not available in your region.")) }
            }
            is APIError -> {
                // API errors show their own `message` text.
                reduce { state.copy(subState = SubState.Error(error.message)) }
            }
            else -> {
                // Any other `LucraError` falls back to its `toString()` for display.
                reduce { state.copy(subState = SubState.Error(error.toString())) }
            }
        }
    }

    /**
     * Called when the host activity/fragment resumes.
     * If a qualification is pending, restarts the session and lets the standard
     * result handling deal with the outcome.
     */
    fun onResume() = intent {
        // With no pending qualification, resuming does nothing. Once one is set, every later
        // resume restarts the session, because nothing shown here clears it.
        if (state.pendingQualification != null) {
            // Reset to Loading so the spinner shows during the round-trip.
            reduce { state.copy(subState = SubState.Loading(loadingTextFor(state.gameMode))) }
            // Called from inside an intent. The in-flight flag still applies, so a resume during
            // an active start adds no second request.
            startSession()
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Close flow
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Called when the game is closed. Handled only once.
     *
     * Emits [Event.MiniGameFinished] and applies the post-session
     * navigation rules:
     * - Qualifying modes (FFA / 1v1) with [handlePostNavigation] and a matchup ID → Matchup Details.
     * - Otherwise → dismiss after [DISMISS_DELAY_MS].
     */
    fun onCloseGame() = intent {
        // Only the first close emits the event and navigates; later calls return here.
        if (closeHandled) return@intent
        closeHandled = true

        // Prefers the `matchupId` returned with the running session. For example, `Playing` with a
        // null `matchupId` and a launch argument "m1" gives "m1". When no session is playing, the
        // launch argument is used.
        val matchupId = (state.subState as? SubState.Playing)?.matchupId
            ?: this@MiniGameViewModel.matchupId

        // Emitted on every first close, before the navigation decision, whatever the mode or
        // sub-state.
        eventService.emitEvent(
            Event.MiniGameFinished(
                gameId = state.gameId,
                gameMode = state.gameMode.apiValue,
                amount = state.amount,
                matchupId = matchupId,
            ),
        )

        // All three conditions must hold. For example, a `OneVsOne` game with the opt-in and
        // `matchupId` "m1" navigates to details immediately, with no delay. Practice, Tournament,
        // a missing opt-in or a null ID all take the dismiss branch.
        if (handlePostNavigation && qualifiesForMatchupNavigation && matchupId != null) {
            postSideEffect(MiniGameSideEffect.NavigateToMatchupDetails(matchupId))
        } else {
            // Suspends for 200 ms inside the intent before posting the dismiss side effect.
            delay(DISMISS_DELAY_MS)
            postSideEffect(MiniGameSideEffect.Dismiss)
        }
    }

    /**
     * Whether the current mode qualifies for matchup-aware navigation after session end.
     * Practice and tournament modes never do.
     */
    private val qualifiesForMatchupNavigation: Boolean
        get() = gameMode != MiniGameMode.Practice && gameMode != MiniGameMode.Tournament

    // ──────────────────────────────────────────────────────────────────────────
    // Haptic feedback
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Called by the host when the game requests haptic feedback.
     *
     * Maps the raw [type] string via [resolveMiniGameHapticType] and
     * posts [MiniGameSideEffect.TriggerHaptic].
     *
     * Not gated on [SubState.Playing] — the caller should only invoke this during an active session.
     *
     * @param type The haptic type string from the game.
     */
    fun onHapticFeedback(type: String) = intent {
        // The raw string is passed through `resolveMiniGameHapticType` unchanged; this method adds
        // no validation of its own.
        postSideEffect(MiniGameSideEffect.TriggerHaptic(resolveMiniGameHapticType(type)))
    }

    // ──────────────────────────────────────────────────────────────────────────
    // WebView callbacks
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Called by the host when the WebView finishes loading.
     * Sets [SubState.Playing.webViewReady] to `true`; does nothing when not playing.
     */
    fun onWebViewLoaded() = intent {
        // In `Loading` or `Error`, the safe cast yields null and the call returns without changing
        // state.
        val playing = state.subState as? SubState.Playing ?: return@intent
        // Copies the current `Playing` value, so `iframeUrl`, `sessionId` and `matchupId` are kept
        // while only `webViewReady` changes.
        reduce { state.copy(subState = playing.copy(webViewReady = true)) }
    }
}

/**
 * Maps payload field values to [HapticType] by exact match on the trimmed, lowercased value —
 * never by substring matching.
 *
 * Unrecognized values **fall back to** [HapticType.Medium].
 */
internal fun resolveMiniGameHapticType(raw: String): HapticType {
    // Trimming first means " Success " still maps to Success.
    // Locale.US keeps lowercasing independent of the device locale; under a Turkish locale,
    // "LIGHT" would otherwise lowercase to a dotless form and miss "light".
    return when (raw.trim().lowercase(Locale.US)) {
        "light" -> HapticType.Light
        "medium" -> HapticType.Medium
        "heavy" -> HapticType.Heavy
        "rigid" -> HapticType.Rigid
        "selection" -> HapticType.Selection
        "success" -> HapticType.Success
        "failure" -> HapticType.Failure
        "warning" -> HapticType.Warning
        else -> {
            // The warning logs the raw input, untrimmed, so stray whitespace stays visible.
            Timber.w("MiniGame haptics: unrecognized payload \"%s\"; defaulting to medium", raw)
            HapticType.Medium
        }
    }
}
