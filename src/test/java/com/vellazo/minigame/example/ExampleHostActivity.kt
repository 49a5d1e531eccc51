/*
 * An example host app for the mini-game screen, run under Robolectric: it hands the screen the
 * SDK's graph, built from the plain stand-ins in stubs/, through LocalSdkDependencies, registers the
 * screen with miniGameGraph in a NavHost and opens one game. Each navigation callback goes to a
 * plain text destination named after its target; dismissing finishes the activity.
 */
package com.vellazo.minigame.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.di.SdkDependencies
import com.vellazo.events.ListenerEventService
import com.vellazo.minigame.navigation.MiniGameDestination
import com.vellazo.minigame.navigation.miniGameGraph
import com.vellazo.sdk.core.achievement.ListAchievementInteractions
import com.vellazo.sdk.core.achievement.LucraAchievement
import com.vellazo.sdk.core.contest.minigame.LocalGameServer
import com.vellazo.sdk.core.di.LucraSdkGraph
import com.vellazo.sdk.core.minigames.LucraMiniGameMode
import com.vellazo.sdk.core.user.SignedInUserService

class ExampleHostActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val graph = LucraSdkGraph(
            achievementInteractions = ListAchievementInteractions(
                listOf(LucraAchievement(LucraAchievement.Achievement("g1", "Score 100 points in one match"), 40, false)),
            ),
            // The game pages are served from this machine; -Dminigame.baseUrl points elsewhere.
            miniGameInteractions = LocalGameServer(
                baseUrl = System.getProperty("minigame.baseUrl", "http://localhost:8080/games"),
                account = LocalGameServer.Account(balance = 20.0),
            ),
            eventService = ListenerEventService { println("event: $it") },
            userService = SignedInUserService("user-1"),
        )
        setContent {
            MiniGameHost(graph, MiniGameDestination.createRoute("g1", LucraMiniGameMode.OneVsOne, 5.0, "m1", true), ::finish)
        }
    }
}

/** The host's part: the SDK graph, and a NavHost that starts at [route] on the mini-game screen. */
@Composable
fun MiniGameHost(graph: SdkDependencies, route: String, onDismiss: () -> Unit) {
    val navController = rememberNavController()
    CompositionLocalProvider(LocalSdkDependencies provides graph) {
        NavHost(navController, startDestination = route) {
            miniGameGraph(
                onDismiss = onDismiss,
                onNavigateToMatchupDetails = { navController.navigate("matchup/$it") },
                onNavigateToVerifyId = { navController.navigate("verify_id") },
                onNavigateToAddFunds = { navController.navigate("add_funds") },
                onNavigateToCollectDemographicInfo = { navController.navigate("demographics") },
            )
            composable("matchup/{id}") { Text("Matchup details ${it.arguments?.getString("id")}") }
            composable("verify_id") { Text("Verify ID") }
            composable("add_funds") { Text("Add funds") }
            composable("demographics") { Text("Demographic info") }
        }
    }
}
