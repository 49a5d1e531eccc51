/*
 * Lists the haptic feedback kinds that a WebView request can resolve to.
 */
package com.vellazo.minigame.state

/**
 * Haptic feedback the WebView requested on the native side.
 */
internal enum class HapticType {
    Light,
    Medium,
    Heavy,
    Rigid,
    Selection,
    Success,
    Failure,
    Warning,
}
