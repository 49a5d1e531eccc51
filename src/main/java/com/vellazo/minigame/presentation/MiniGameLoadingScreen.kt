/*
 * Renders a full-screen mini-game loading view: a large bolt loader centred in the upper space,
 * with a stack of frosted "liquid glass" cards at the bottom. File-level brushes and a shared
 * shape feed the liquidGlass modifier, which both the message card and the optional achievement
 * card use so they match. The message card is always shown, while the achievement card appears
 * only when an achievement is passed.
 */
package com.vellazo.minigame.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellazo.core.designsystem.component.animations.LucraBoltLoader
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.sdk.core.achievement.LucraAchievement

private val GlassCardShape = RoundedCornerShape(32.dp)

/**
 * Inset between the glass edge and the achievement card it wraps, so the card sits inside an 11dp
 * visible rim.
 */
private val GlassRim = 11.dp

/** Translucent liquid body, fading from a light top into a darker bottom. */
private val LiquidGlassFill = Brush.verticalGradient(
    listOf(
        Color.White.copy(alpha = 0.12f),
        Color.White.copy(alpha = 0.04f),
        Color.Black.copy(alpha = 0.2f),
    ),
)

/** Specular sheen — bright pooled at the top, fading by mid-card (the "curved mirror" highlight). */
private val LiquidGlassSheen = Brush.verticalGradient(
    0f to Color.White.copy(alpha = 0.24f),
    0.28f to Color.White.copy(alpha = 0.06f),
    0.55f to Color.Transparent,
    1f to Color.Transparent,
)

/** Rim with the bright edge pooled top + bottom (fresnel), thinner through the middle. */
private val LiquidGlassBorder = Brush.verticalGradient(
    0f to Color.White.copy(alpha = 0.6f),
    0.4f to Color.White.copy(alpha = 0.14f),
    0.78f to Color.White.copy(alpha = 0.1f),
    1f to Color.White.copy(alpha = 0.34f),
)

/**
 * Order matters: clipping first cuts the fills and any content to the shape, the fill is painted
 * before the sheen so the highlight lies on top, and the border comes last so the rim draws over
 * both. borderWidth stays at its 1dp default in every call here.
 */
private fun Modifier.liquidGlass(shape: Shape, borderWidth: Dp = 1.dp): Modifier = this
    .clip(shape)
    .background(LiquidGlassFill, shape)
    .background(LiquidGlassSheen, shape)
    .border(borderWidth, LiquidGlassBorder, shape)

@Composable
internal fun MiniGameLoadingScreen(
    message: String,
    achievement: LucraAchievement?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives this Box all the height left after the bottom column is measured, so
        // the loader centres in the free space and the cards stay pinned to the bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            LucraBoltLoader(size = 200.dp)
        }

        // spacedBy puts the 8dp gap only between the two cards, so with no achievement the message
        // card gets no extra space.
        Column(
            modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            GlassTextCard(text = message)
            if (achievement != null) {
                // This wrapper draws the glass and applies GlassRim padding around the achievement
                // card instead of the card styling itself.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .liquidGlass(GlassCardShape)
                        .padding(GlassRim),
                    contentAlignment = Alignment.Center,
                ) {
                    LoadingAchievementCard(
                        achievement = achievement,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

@Composable
private fun GlassTextCard(
    text: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .liquidGlass(GlassCardShape)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // StepBased auto-sizing tries sizes between 12sp and 16sp in 0.5sp steps (nine sizes) and
        // uses the largest one whose text fits within two lines.
        Text(
            text = text,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            autoSize = TextAutoSize.StepBased(12.sp, 16.sp, 0.5.sp),
        )
    }
}
