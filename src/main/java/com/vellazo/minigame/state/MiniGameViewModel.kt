/*
 * Turns a haptic name sent by the WebView into a HapticType, logging unknown names and using
 * Medium for them.
 */
package com.vellazo.minigame.state

import java.util.Locale

import timber.log.Timber

/**
 * Maps payload field values to [HapticType] by exact match on the trimmed, lowercased value —
 * never by substring matching.
 *
 * Unrecognized values **fall back to** [HapticType.Medium].
 */
internal fun resolveMiniGameHapticType(raw: String): HapticType {
    // Trimming first means " Success " still maps to Success.
    val trimmed = raw.trim()
    // Locale.US keeps lowercasing independent of the device locale; under a Turkish locale,
    // "LIGHT" would otherwise lowercase to a dotless form and miss "light".
    return when (trimmed.lowercase(Locale.US)) {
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
