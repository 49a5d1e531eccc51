/*
 * Holds one shared AnalyticParts value for the MatchLoading page.
 */
package com.vellazo.minigame.analytics

import com.vellazo.logger.model.AnalyticParts
import com.vellazo.logger.model.AnalyticsPages

object MiniGameAnalytics {
    /**
     * Created once, when the object is first accessed.
     */
    val LoadMatchLoading = AnalyticParts(AnalyticsPages.MatchLoading)
}
