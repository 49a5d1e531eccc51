/*
 * Stand-in for the design system's view haptics, which are not available here: each one plays a
 * fitting system haptic on the view.
 */
package com.vellazo.core.designsystem.haptic

import android.view.HapticFeedbackConstants
import android.view.View

fun View.performButtonPressHaptic() = performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

fun View.performDragHandleHaptic() = performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE)

fun View.performScrollHaptic() = performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)

fun View.performLongPressHaptic() = performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

fun View.performSuccessHaptic() = performHapticFeedback(HapticFeedbackConstants.CONFIRM)

fun View.performErrorHaptic() = performHapticFeedback(HapticFeedbackConstants.REJECT)

object SelectionHaptic {
    fun performSelectionHaptic(view: View) = view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
}
