/*
 * Stand-in for the design system's theme, which is not available here: the screens' dark
 * background colour.
 */
package com.vellazo.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun backgroundColor(): Color = Color(0xFF0E1330)
