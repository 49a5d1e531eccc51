/*
 * Models the screen as exactly one of loading, playing or error, and each carries its own data.
 */
package com.vellazo.minigame.state

/**
 * Sub-state of the mini-game screen.
 */
internal sealed interface SubState {
    /**
     * The message is display text, such as the "Starting session…" default in MiniGameScreenState.
     */
    data class Loading(val message: String) : SubState

    /**
     * Session is active and the iframe URL is resolved. [webViewReady] stays `false`
     * until the WebView is ready.
     */
    data class Playing(
        val iframeUrl: String,
        val sessionId: String,
        val matchupId: String?,
        val webViewReady: Boolean = false,
    ) : SubState

    data class Error(val message: String) : SubState
}
