package com.vellazo.minigame.navigation

import com.vellazo.sdk.core.minigames.LucraMiniGameMode
import org.junit.Assert.assertEquals
import org.junit.Test

class MiniGameDestinationTest {
    @Test
    fun createRouteAddsOnlyTheOptionalArgumentsThatAreSet() {
        assertEquals("minigame_route/g1/practice", MiniGameDestination.createRoute("g1", LucraMiniGameMode.Practice))
        assertEquals(
            "minigame_route/g1/1v1?amount=5.0&matchupId=m1&handlePostNavigation=true",
            MiniGameDestination.createRoute("g1", LucraMiniGameMode.OneVsOne, 5.0, "m1", handlePostNavigation = true),
        )
        assertEquals(
            "minigame_route/g1/ffa?matchupId=m1",
            MiniGameDestination.createRoute("g1", LucraMiniGameMode.FreeForAll, matchupId = "m1"),
        )
    }
}
