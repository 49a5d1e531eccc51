/*
 * Shows a card for an achievement that can be earned in the current match: a gold heading, an
 * optional description, an animated progress bar and a medal on a soft glow.
 * LoadingAchievementCard turns the achievement's currentProgress into a 0..1 fraction and passes
 * it to AchievementProgressBar. The bar holds one remembered Animatable and replays the fill from
 * empty whenever that fraction changes. Colors come from MiniGameColors, and sizes and timings
 * come from the private constants at the end.
 */
package com.vellazo.minigame.presentation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellazo.minigame.R
import com.vellazo.sdk.core.achievement.LucraAchievement

@Composable
internal fun LoadingAchievementCard(achievement: LucraAchievement, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(MiniGameColors.cardBackground)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        // The text column takes weight 1f, so it gets whatever width is left after the 8dp spacer
        // and the fixed 74dp medal box.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // Step-based auto size shrinks the heading from 14sp toward 10sp in 0.5sp steps
                // until it fits on its single line.
                Text(
                    text = "ACHIEVEMENT (Earn in this match)",
                    color = MiniGameColors.achievementGold,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 10.sp,
                        maxFontSize = 14.sp,
                        stepSize = 0.5.sp
                    ),
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.5.sp,
                    maxLines = 1,
                )
                // The description shows only when the nested achievement, its description and some
                // non-blank text are all present. Otherwise the spacer and bar sit directly under
                // the heading.
                achievement.achievement?.description?.let { description ->
                    if (description.isNotBlank()) {
                        Text(
                            text = description,
                            color = Color.White,
                            autoSize = TextAutoSize.StepBased(
                                minFontSize = 10.sp,
                                maxFontSize = 14.sp,
                                stepSize = 0.5.sp
                            ),
                            fontWeight = FontWeight.Normal,
                            maxLines = 2,
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                // The integer progress is clamped before it is divided by 100f. For example, 42
                // gives 0.42, 150 clamps to 100 and gives 1.0, and -5 clamps to 0 and gives 0.0.
                AchievementProgressBar(
                    progress = (achievement.currentProgress.coerceIn(
                        0,
                        100
                    ) / PROGRESS_MAX)
                )
            }

            Spacer(Modifier.width(8.dp))

            // Glow wrapper: a soft radial glow behind the medal,
            // sized as a square bigger than the image so the halo reads.
            Box(
                modifier = Modifier.size((MEDAL_SIZE + 18).dp),
                contentAlignment = Alignment.Center
            ) {
                // With no center or radius given, the gradient is centered in the 74dp box and
                // reaches its edge. It fades from 55% alpha to transparent, leaving about 9dp of
                // halo around each side of the 56dp medal.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.radialGradient(
                                colors = listOf(
                                    MiniGameColors.medalGlow.copy(alpha = 0.55f),
                                    MiniGameColors.medalGlow.copy(alpha = 0f)
                                )
                            ),
                            shape = CircleShape
                        )
                )
                Image(
                    painter = painterResource(R.drawable.ic_achievement_medal),
                    contentDescription = null,
                    modifier = Modifier.size(MEDAL_SIZE.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

@Composable
private fun AchievementProgressBar(progress: Float, modifier: Modifier = Modifier) {
    // Animate the progress fill from 0 to [progress] whenever [progress] changes.
    val animatedProgress = remember { Animatable(0f) }
    // The effect is keyed on progress, so a new value cancels any running animation and starts
    // this block again.
    LaunchedEffect(progress) {
        // Snapping to 0 first makes each change replay from empty instead of easing from the
        // previous value. For example, moving from 0.3 to 0.6 waits 200ms and then fills from 0 to
        // 0.6 over 900ms.
        animatedProgress.snapTo(0f)
        animatedProgress.animateTo(
            targetValue = progress,
            animationSpec = tween(
                durationMillis = ANIM_DURATION_MS,
                delayMillis = ANIM_DELAY_MS,
                easing = FastOutSlowInEasing
            )
        )
    }

    // The 50 is a percentage of the shorter side, so both the 5dp track and the fill get fully
    // rounded pill ends.
    val trackShape = RoundedCornerShape(50)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(5.dp)
            .clip(trackShape)
            .background(MiniGameColors.progressTrack)
    ) {
        // The fill width is the animated fraction of the track, so at 0 nothing is drawn. The
        // infinite end offset resolves to the fill's own size, so the diagonal gradient always
        // spans the current fill and stretches as it grows.
        Box(
            modifier = Modifier
                .fillMaxWidth(animatedProgress.value)
                .height(5.dp)
                .clip(trackShape)
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            MiniGameColors.progressGradientStart,
                            MiniGameColors.progressGradientEnd
                        ),
                        start = Offset.Zero,
                        end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
                    )
                )
        )
    }
}

/**
 * MEDAL_SIZE is turned into dp where it is used. PROGRESS_MAX equals the upper clamp bound, so
 * full progress maps to a full bar.
 */
private const val MEDAL_SIZE = 56
private const val PROGRESS_MAX = 100f
private const val ANIM_DURATION_MS = 900
private const val ANIM_DELAY_MS = 200
