/*
 * Stand-in for the SDK core's achievement interactions, which are not available here: the query
 * for a user's achievements and its result.
 */
package com.vellazo.sdk.core.achievement

interface AchievementInteractions {
    /** Answers through [callback]; a null [gameId] or [earned] does not filter on it. */
    fun getUserAchievements(
        gameId: String?,
        earned: Boolean?,
        activeOnly: Boolean,
        callback: (GetUserAchievementsResult) -> Unit,
    )

    sealed interface GetUserAchievementsResult {
        data class Success(val achievements: List<LucraAchievement>) : GetUserAchievementsResult
    }
}
