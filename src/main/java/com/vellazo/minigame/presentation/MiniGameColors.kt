/*
 * Fixed colour constants for the mini-game screens; every value has alpha FF, so all of them are
 * fully opaque.
 */
package com.vellazo.minigame.presentation

import androidx.compose.ui.graphics.Color

internal object MiniGameColors {
    val achievementGold = Color(0xFFFFB364)

    val cardBackground = Color(0xFF181F3C)

    val progressTrack = Color(0xFF333333)

    val progressGradientStart = Color(0xFFF24AA6)

    val progressGradientEnd = Color(0xFFFF8C19)

    val medalGlow = Color(0xFFE36293)
}
