/*
 * Registers the mini-game screen in a navigation graph and passes the caller's navigation
 * callbacks straight to MiniGameRoute. The route pattern extends MiniGameDestination.route with
 * one placeholder per optional query argument, so strings from createRoute match it whether or not
 * those arguments are present, and absent ones take their declared defaults.
 */
package com.vellazo.minigame.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.vellazo.minigame.presentation.MiniGameRoute

fun NavGraphBuilder.miniGameGraph(
    onDismiss: () -> Unit,
    onNavigateToMatchupDetails: (matchupId: String) -> Unit,
    onNavigateToVerifyId: () -> Unit,
    onNavigateToAddFunds: () -> Unit,
    onNavigateToCollectDemographicInfo: () -> Unit,
) {
    composable(
        route = MiniGameDestination.route +
            "?${MiniGameDestination.AMOUNT_ARG}={${MiniGameDestination.AMOUNT_ARG}}" +
            "&${MiniGameDestination.MATCHUP_ID_ARG}={${MiniGameDestination.MATCHUP_ID_ARG}}" +
            "&${MiniGameDestination.HANDLE_POST_NAVIGATION_ARG}={${MiniGameDestination.HANDLE_POST_NAVIGATION_ARG}}",
        arguments = listOf(
            navArgument(MiniGameDestination.GAME_ID_ARG) {
                type = NavType.StringType
            },
            navArgument(MiniGameDestination.GAME_MODE_ARG) {
                type = NavType.StringType
            },
            navArgument(MiniGameDestination.AMOUNT_ARG) {
                // Declared as a string even though createRoute writes a Double, so the value
                // arrives as its text form, such as "5.0".
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
            navArgument(MiniGameDestination.MATCHUP_ID_ARG) {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            },
            navArgument(MiniGameDestination.HANDLE_POST_NAVIGATION_ARG) {
                // A route without this query argument resolves to false, matching createRoute,
                // which writes it only when true.
                type = NavType.BoolType
                defaultValue = false
            },
        )
    ) {
        MiniGameRoute(
            onDismiss = onDismiss,
            onNavigateToMatchupDetails = onNavigateToMatchupDetails,
            onNavigateToVerifyId = onNavigateToVerifyId,
            onNavigateToAddFunds = onNavigateToAddFunds,
            onNavigateToCollectDemographicInfo = onNavigateToCollectDemographicInfo,
        )
    }
}
