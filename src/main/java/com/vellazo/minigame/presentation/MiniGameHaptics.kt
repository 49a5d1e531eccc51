/*
 * Plays a mini-game haptic for a HapticType, preferring the device vibrator and falling back to
 * view-based haptic feedback. On API 29 and up it plays a predefined effect, on API 26 to 28 a
 * one-shot at default amplitude, and below that a plain timed vibration, with durations taken from
 * hapticDurationMs. If there is no vibrator, or vibrating throws, viewHaptic maps the type onto
 * the design system's view haptics instead.
 */
package com.vellazo.minigame.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import com.vellazo.core.designsystem.haptic.SelectionHaptic
import com.vellazo.core.designsystem.haptic.performButtonPressHaptic
import com.vellazo.core.designsystem.haptic.performDragHandleHaptic
import com.vellazo.core.designsystem.haptic.performErrorHaptic
import com.vellazo.core.designsystem.haptic.performLongPressHaptic
import com.vellazo.core.designsystem.haptic.performScrollHaptic
import com.vellazo.core.designsystem.haptic.performSuccessHaptic
import com.vellazo.minigame.state.HapticType
import timber.log.Timber

/**
 * Lint's permission check is silenced; a SecurityException from vibrate lands in the catch below
 * and falls back to view haptics.
 */
@SuppressLint("MissingPermission")
internal fun performMiniGameHaptic(
    context: Context,
    view: View,
    type: HapticType,
) {
    val vibrator = context.getSystemService(Vibrator::class.java)
    // A null service or a device without a vibrator goes straight to the view fallback.
    if (vibrator != null && vibrator.hasVibrator()) {
        try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    vibrator.vibrate(
                        VibrationEffect.createPredefined(apiLevelQPreset(type))
                    )
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            hapticDurationMs(type),
                            VibrationEffect.DEFAULT_AMPLITUDE,
                        )
                    )
                }
                else -> {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(hapticDurationMs(type))
                }
            }
            // Returning here keeps a successful vibration from also firing the view fallback.
            return
        } catch (e: Exception) {
            Timber.w(e, "MiniGame vibrator failed, falling back to view haptics")
        }
    }

    viewHaptic(view, type)
}

/**
 * Only called from the Q branch, where these API 29 constants exist.
 */
@SuppressLint("InlinedApi")
private fun apiLevelQPreset(type: HapticType): Int = when (type) {
    HapticType.Light -> VibrationEffect.EFFECT_TICK
    HapticType.Medium,
    HapticType.Selection,
    HapticType.Warning -> VibrationEffect.EFFECT_CLICK
    HapticType.Heavy,
    HapticType.Rigid -> VibrationEffect.EFFECT_HEAVY_CLICK
    HapticType.Success -> VibrationEffect.EFFECT_CLICK
    HapticType.Failure -> VibrationEffect.EFFECT_DOUBLE_CLICK
}

/**
 * Used only on pre-Q devices; for example, Failure vibrates for 60 ms and Light for 12 ms.
 */
private fun hapticDurationMs(type: HapticType): Long = when (type) {
    HapticType.Light -> 12L
    HapticType.Medium,
    HapticType.Selection,
    HapticType.Warning -> 22L
    HapticType.Heavy,
    HapticType.Rigid -> 45L
    HapticType.Success -> 35L
    HapticType.Failure -> 60L
}

/**
 * Fallback for when the vibrator is missing or fails; each type maps to exactly one view haptic.
 */
private fun viewHaptic(view: View, type: HapticType) {
    when (type) {
        HapticType.Light -> view.performButtonPressHaptic()
        HapticType.Medium -> view.performDragHandleHaptic()
        HapticType.Selection -> SelectionHaptic.performSelectionHaptic(view)
        HapticType.Warning -> view.performScrollHaptic()
        HapticType.Heavy -> view.performLongPressHaptic()
        HapticType.Rigid -> view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        HapticType.Success -> view.performSuccessHaptic()
        HapticType.Failure -> view.performErrorHaptic()
    }
}
