/*
 * Describes the mini-game screen's navigation entry: argument key constants, the route pattern
 * with game id and game mode as path segments, and createRoute, which fills that pattern with real
 * values and adds only the optional query arguments that are set. The graph registration uses
 * these same keys, so renaming a constant changes both sides together.
 */
package com.vellazo.minigame.navigation

import com.vellazo.LucraNavigationDestination
import com.vellazo.sdk.core.minigames.LucraMiniGameMode
import com.vellazo.sdk.core.minigames.toMiniGameMode

object MiniGameDestination : LucraNavigationDestination {
    const val GAME_ID_ARG = "gameId"
    const val GAME_MODE_ARG = "gameMode"
    const val AMOUNT_ARG = "amount"
    const val MATCHUP_ID_ARG = "matchupId"
    const val HANDLE_POST_NAVIGATION_ARG = "handlePostNavigation"

    override val route: String = "minigame_route/{$GAME_ID_ARG}/{$GAME_MODE_ARG}"

    override val destination: String = "minigame_destination"

    /**
     * Builds the navigation route, appending the optional query arguments only when present.
     *
     * @param gameId The game id.
     * @param gameMode The selected mode, encoded by its API value.
     * @param amount Optional amount; omitted when null.
     * @param matchupId Optional matchup id; omitted when null.
     * @param handlePostNavigation Appended to the route only when true.
     */
    fun createRoute(
        gameId: String,
        gameMode: LucraMiniGameMode,
        amount: Double? = null,
        matchupId: String? = null,
        handlePostNavigation: Boolean = false,
    ): String = buildString {
        // For example, gameId "g1" with amount 5.0 and handlePostNavigation true gives
        // "minigame_route/g1/<mode>?amount=5.0&handlePostNavigation=true".
        append("minigame_route/$gameId/${gameMode.toMiniGameMode().apiValue}")
        val params = buildList {
            if (amount != null) add("$AMOUNT_ARG=$amount")
            if (matchupId != null) add("$MATCHUP_ID_ARG=$matchupId")
            if (handlePostNavigation) add("$HANDLE_POST_NAVIGATION_ARG=true")
        }
        // With no optional values the route stays a bare path with no "?".
        if (params.isNotEmpty()) {
            append("?")
            append(params.joinToString("&"))
        }
    }
}
