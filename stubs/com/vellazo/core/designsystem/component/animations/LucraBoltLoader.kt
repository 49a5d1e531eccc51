/*
 * Stand-in for the design system's bolt loader animation, which is not available here: a plain
 * spinning loader of the given size.
 */
package com.vellazo.core.designsystem.component.animations

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun LucraBoltLoader(size: Dp) {
    CircularProgressIndicator(modifier = Modifier.size(size), color = Color(0xFFFFB364))
}
