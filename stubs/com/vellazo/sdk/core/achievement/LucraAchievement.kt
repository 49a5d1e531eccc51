/*
 * Stand-in for the SDK core's achievement model, which is not available here: a user's progress
 * on one achievement.
 */
package com.vellazo.sdk.core.achievement

data class LucraAchievement(
    val achievement: Achievement?,
    /** Progress in percent. */
    val currentProgress: Int,
    val isEarned: Boolean,
) {
    data class Achievement(
        val gameId: String?,
        val description: String?,
    )
}
