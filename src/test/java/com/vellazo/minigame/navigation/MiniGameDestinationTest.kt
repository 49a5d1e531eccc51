/*
 * Checks three plain rules without Android: the route string createRoute builds, how a haptic name
 * sent by the page resolves to a HapticType, and the analytics parts for the match-loading page.
 */
package com.vellazo.minigame.navigation

import com.vellazo.logger.model.AnalyticParts
import com.vellazo.logger.model.AnalyticsPages
import com.vellazo.minigame.analytics.MiniGameAnalytics
import com.vellazo.minigame.state.HapticType
import com.vellazo.minigame.state.resolveMiniGameHapticType
import com.vellazo.sdk.core.minigames.LucraMiniGameMode
import org.junit.Assert.assertEquals
import org.junit.Test

/** Plain rules, no Android needed. */
class MiniGameDestinationTest {
    @Test
    fun createRouteAddsOnlyTheOptionalArgumentsThatAreSet() {
        // With no optional arguments the route is only the prefix, the game id and the mode's
        // apiValue, with no query string.
        assertEquals("minigame_route/g1/practice", MiniGameDestination.createRoute("g1", LucraMiniGameMode.Practice))
        assertEquals(
            "minigame_route/g1/1v1?amount=5.0&matchupId=m1&handlePostNavigation=true",
            MiniGameDestination.createRoute("g1", LucraMiniGameMode.OneVsOne, 5.0, "m1", handlePostNavigation = true),
        )
        // An unset argument leaves no key at all, so only matchupId appears here.
        assertEquals(
            "minigame_route/g1/ffa?matchupId=m1",
            MiniGameDestination.createRoute("g1", LucraMiniGameMode.FreeForAll, matchupId = "m1"),
        )
    }

    // Haptic names: trimmed, any case, and Medium for anything unknown.
    @Test
    fun hapticNamesResolveByExactTrimmedLowercaseMatch() {
        assertEquals(HapticType.Success, resolveMiniGameHapticType(" SUCCESS "))
        assertEquals(HapticType.Light, resolveMiniGameHapticType("Light"))
        // This is not an exact name after trimming and lowercasing, so it falls back to Medium
        // even though it starts with light.
        assertEquals(HapticType.Medium, resolveMiniGameHapticType("light tap"))
    }

    @Test
    fun matchLoadingAnalytics() {
        assertEquals(AnalyticParts(AnalyticsPages.MatchLoading), MiniGameAnalytics.LoadMatchLoading)
    }
}
