/*
 * Stand-in for the SDK's logger model, which is not available here: the page an analytics record
 * belongs to.
 */
package com.vellazo.logger.model

enum class AnalyticsPages {
    MatchLoading,
}

data class AnalyticParts(val page: AnalyticsPages)
