/*
 * Plain stand-in for the achievements backend, which is not available here: answers from the list
 * of achievements the host gives it, every one of which counts as active.
 */
package com.vellazo.sdk.core.achievement

class ListAchievementInteractions(
    private val achievements: List<LucraAchievement>,
) : AchievementInteractions {
    override fun getUserAchievements(
        gameId: String?,
        earned: Boolean?,
        activeOnly: Boolean,
        callback: (AchievementInteractions.GetUserAchievementsResult) -> Unit,
    ) {
        val matching = achievements.filter {
            (gameId == null || it.achievement?.gameId == gameId) && (earned == null || it.isEarned == earned)
        }
        callback(AchievementInteractions.GetUserAchievementsResult.Success(matching))
    }
}
