/*
 * Fixed colour constants for the mini-game screens; every value has alpha FF, so all of them are
 * fully opaque.
 */
package com.vellazo.minigame.presentation

import androidx.compose.ui.graphics.Color

internal object MiniGameColors {
    val AchievementGold = Color(0xFFFFB364)

    val CardBackground = Color(0xFF181F3C)

    val ProgressTrack = Color(0xFF333333)

    val ProgressGradientStart = Color(0xFFF24AA6)

    val ProgressGradientEnd = Color(0xFFFF8C19)

    val MedalGlow = Color(0xFFE36293)
}
