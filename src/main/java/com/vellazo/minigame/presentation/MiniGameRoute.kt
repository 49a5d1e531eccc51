/*
 * Connects the mini-game view model to Compose. MiniGameRoute collects state with lifecycle
 * awareness, reports each resume, and turns one-shot side effects into navigation callbacks,
 * haptics or a location permission prompt. It then passes the state and view-model handlers to
 * MiniGameScreen. MiniGameScreen derives loading and playing flags from the sub-state and stacks a
 * WebView, an error message, a fading loading overlay and a close button inside one Box. The
 * permission prompt is driven by a local flag that only a side effect sets and that every prompt
 * outcome clears.
 */
package com.vellazo.minigame.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellazo.core.designsystem.component.PermissionActionContents
import com.vellazo.core.designsystem.component.PermissionActions
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.minigame.MiniGameMode
import com.vellazo.minigame.state.MiniGameScreenState
import com.vellazo.minigame.state.MiniGameSideEffect
import com.vellazo.minigame.state.MiniGameViewModel
import com.vellazo.minigame.state.SubState
import org.orbitmvi.orbit.compose.collectSideEffect

/** Translucent black background behind the close button. */
private val CloseButtonBackground = Color(0x99000000)

/**
 * The navigation lambdas are invoked only from side effects, except onDismiss, which is also
 * handed to the screen for closing before a game has started.
 */
@Composable
internal fun MiniGameRoute(
    onDismiss: () -> Unit,
    onNavigateToMatchupDetails: (matchupId: String) -> Unit,
    onNavigateToVerifyId: () -> Unit,
    onNavigateToAddFunds: () -> Unit,
    onNavigateToCollectDemographicInfo: () -> Unit,
    viewModel: MiniGameViewModel = viewModel(factory = MiniGameViewModel.Factory(LocalSdkDependencies.current)),
) {
    val state by viewModel.container.stateFlow.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // This flag is held in composition rather than in view-model state. Confirm reports
    // onLocationPermissionAllowed and settings-required reports onLocationPermissionDenied. A
    // plain denial only hides the prompt and tells the view model nothing.
    var showLocationPermission by remember { mutableStateOf(false) }
    PermissionActions(
        content = PermissionActionContents.Location,
        isRequesting = showLocationPermission,
        onDeny = { showLocationPermission = false },
        onConfirm = {
            showLocationPermission = false
            viewModel.onLocationPermissionAllowed()
        },
        onSettingsRequired = {
            showLocationPermission = false
            viewModel.onLocationPermissionDenied()
        },
    )

    // repeatOnLifecycle starts the block every time the lifecycle reaches RESUMED, so onResume
    // fires again when the user returns from a screen opened by a side effect. The effect is keyed
    // on lifecycleOwner, so it restarts if the owner changes.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.onResume()
        }
    }

    viewModel.collectSideEffect { sideEffect ->
        when (sideEffect) {
            is MiniGameSideEffect.Dismiss -> onDismiss()
            is MiniGameSideEffect.TriggerHaptic -> performMiniGameHaptic(context, view, sideEffect.type)
            is MiniGameSideEffect.NavigateToMatchupDetails -> onNavigateToMatchupDetails(sideEffect.matchupId)
            is MiniGameSideEffect.RequestLocationPermission -> showLocationPermission = true
            is MiniGameSideEffect.NavigateToVerifyId -> onNavigateToVerifyId()
            is MiniGameSideEffect.NavigateToAddFunds -> onNavigateToAddFunds()
            is MiniGameSideEffect.NavigateToCollectDemographicInfo -> onNavigateToCollectDemographicInfo()
        }
    }

    // Close and haptic events from the game go through the view model, while onDismiss is passed
    // unchanged for the pre-game close button.
    MiniGameScreen(
        state = state,
        onCloseGame = viewModel::onCloseGame,
        onHapticFeedback = viewModel::onHapticFeedback,
        onWebViewLoaded = viewModel::onWebViewLoaded,
        onDismiss = onDismiss,
    )
}

@Composable
private fun MiniGameScreen(
    state: MiniGameScreenState,
    onCloseGame: () -> Unit,
    onHapticFeedback: (String) -> Unit,
    onWebViewLoaded: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Worked cases: Loading gives loading=true and gamePlaying=false. Playing with
    // webViewReady=false gives loading=true and gamePlaying=false. Playing with webViewReady=true
    // gives loading=false and gamePlaying=true. Error leaves both false.
    val playing = state.subState as? SubState.Playing
    val loading = state.subState is SubState.Loading || (playing != null && !playing.webViewReady)
    val gamePlaying = playing?.webViewReady == true

    // While the sub-state is Playing, ready or not, this enabled handler with an empty body
    // swallows back presses. In every other sub-state it is disabled, so back reaches the normal
    // back handling.
    BackHandler(enabled = state.subState is SubState.Playing) {
        // Back is ignored while a game is playing
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor()),
    ) {
        // The WebView sits behind the loading overlay until it reports that it is ready.
        if (playing != null) {
            // The WebView is composed as soon as the sub-state is Playing, so the page can load
            // beneath the overlay. The page's loaded message is wired to onWebViewLoaded.
            MiniGameWebView(
                url = playing.iframeUrl,
                onLoaded = onWebViewLoaded,
                onCloseGame = onCloseGame,
                onHapticFeedback = onHapticFeedback,
                modifier = Modifier.fillMaxSize(),
            )
        }

        if (state.subState is SubState.Error) {
            Box(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = state.subState.message,
                    color = Color.White.copy(alpha = 0.85f),
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Loading overlay, fades out once the game is ready
        AnimatedVisibility(
            visible = loading,
            exit = fadeOut(
                tween(durationMillis = 300),
            ),
        ) {
            // A Loading sub-state supplies its own message. For Playing before readiness, the text
            // comes from the game mode instead, for example OneVsOne shows "Searching for an
            // opponent…".
            MiniGameLoadingScreen(
                message = when (val s = state.subState) {
                    is SubState.Loading -> s.message
                    else -> loadingTextFor(state.gameMode)
                },
                achievement = state.activeAchievement,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Close button floats above everything during pre-game only
        if (!gamePlaying) {
            // The button is also shown in the Error sub-state. Once a WebView exists, closing goes
            // through onCloseGame so the view model handles it. In Loading or Error it calls
            // onDismiss directly.
            CloseButton(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 20.dp, top = 58.dp),
                onClick = if (playing != null) onCloseGame else onDismiss,
            )
        }
    }
}

@Composable
private fun CloseButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The box gives a 38dp circular tap target, clipped before the background and click handling
    // are applied so both follow the circle.
    Box(
        modifier = modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(CloseButtonBackground)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "✕",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * This when has a branch for each mode, so adding a MiniGameMode requires a matching loading
 * message here.
 */
private fun loadingTextFor(mode: MiniGameMode): String = when (mode) {
    MiniGameMode.Practice -> "Loading practice session…"
    MiniGameMode.OneVsOne -> "Searching for an opponent…"
    MiniGameMode.FreeForAll -> "Loading session…"
    MiniGameMode.Tournament -> "Loading tournament session…"
}
