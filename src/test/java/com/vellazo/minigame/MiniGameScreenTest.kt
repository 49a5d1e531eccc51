/*
 * The mini-game screen as a host runs it: MiniGameRoute through miniGameGraph in the example's
 * NavHost, with the stand-in graph, or a fixed answer where a job needs one.
 */
package com.vellazo.minigame

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.vellazo.events.Event
import com.vellazo.events.ListenerEventService
import com.vellazo.minigame.example.MiniGameHost
import com.vellazo.minigame.example.allowLocation
import com.vellazo.minigame.example.gamePage
import com.vellazo.minigame.example.lastVibration
import com.vellazo.minigame.example.postFromPage
import com.vellazo.minigame.example.shown
import com.vellazo.minigame.example.waitFor
import com.vellazo.minigame.example.waitForText
import com.vellazo.minigame.example.webView
import com.vellazo.minigame.navigation.MiniGameDestination
import com.vellazo.sdk.core.achievement.AchievementInteractions
import com.vellazo.sdk.core.achievement.ListAchievementInteractions
import com.vellazo.sdk.core.achievement.LucraAchievement
import com.vellazo.sdk.core.contest.APIError
import com.vellazo.sdk.core.contest.LucraError
import com.vellazo.sdk.core.contest.minigame.LocalGameServer
import com.vellazo.sdk.core.contest.minigame.MiniGameInteractions
import com.vellazo.sdk.core.contest.minigame.MiniGameInteractions.StartMiniGameResult
import com.vellazo.sdk.core.di.LucraSdkGraph
import com.vellazo.sdk.core.minigames.LucraMiniGameMode
import com.vellazo.sdk.core.minigames.LucraMiniGameMode.OneVsOne
import com.vellazo.sdk.core.minigames.LucraMiniGameMode.Practice
import com.vellazo.sdk.core.minigames.LucraMiniGameMode.Tournament
import com.vellazo.sdk.core.user.SignedInUserService
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiniGameScreenTest {
    // Effects run on the test thread, as they would on the main thread of a device; the default
    // unconfined dispatcher would run side effects on the thread that posts them.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>(StandardTestDispatcher())
    private val events = mutableListOf<Event>()
    private var dismissed = 0
    private val server = LocalGameServer("http://localhost:8080/games", LocalGameServer.Account(balance = 100.0), stepMillis = 0)

    /** A game server that gives one fixed answer. */
    private class FixedServer(private val result: StartMiniGameResult) : MiniGameInteractions {
        override fun startMiniGame(
            gameId: String,
            mode: LucraMiniGameMode,
            amount: Double?,
            matchupId: String?,
            onProgressUpdate: (MiniGameLaunchStep) -> Unit,
            callback: (StartMiniGameResult) -> Unit,
        ) = callback(result)
    }

    private fun open(
        route: String,
        games: MiniGameInteractions = server,
        achievements: AchievementInteractions = ListAchievementInteractions(emptyList()),
    ) {
        val graph = LucraSdkGraph(achievements, games, ListenerEventService { events += it }, SignedInUserService("u1"))
        rule.setContent { MiniGameHost(graph, route) { dismissed++ } }
    }

    private fun play(route: String, games: MiniGameInteractions = server) = open(route, games).let {
        rule.allowLocation()
        rule.gamePage()
    }

    private fun route(mode: LucraMiniGameMode, amount: Double? = null, matchupId: String? = null, optIn: Boolean = false) =
        MiniGameDestination.createRoute("g1", mode, amount, matchupId, optIn)

    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    private fun resumeAgain() = rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)

    private fun waitForDismiss(count: Int) = rule.waitFor { dismissed == count }

    private fun closeFromPage(route: String) = play(route).postFromPage("""{"type":"close_game"}""")

    // The route's arguments reach the view model (1v1, amount, matchup id, the opt-in).
    @Test
    fun routeOpensTheScreenWithItsArguments() {
        closeFromPage(route(OneVsOne, 5.0, "m1", optIn = true))
        rule.waitForText("Matchup details m1")
        assertEquals(listOf(Event.MiniGameFinished("g1", "1v1", 5.0, "m1")), events)
    }

    // The close button, once a WebView exists, closes the game; a second close is ignored.
    @Test
    fun closingEmitsTheEventOnceThenDismisses() {
        play(route(Practice))
        rule.onNodeWithText("✕").performClick()
        rule.activity.webView()!!.postFromPage("""{"type":"close_game"}""")
        waitForDismiss(1)
        rule.waitForIdle()
        assertEquals(listOf(Event.MiniGameFinished("g1", "practice", null, null)), events)
        assertEquals(1, dismissed)
    }

    @Test
    fun tournamentDismissesAfterClose() {
        closeFromPage(route(Tournament, matchupId = "m1", optIn = true))
        waitForDismiss(1)
    }

    @Test
    fun withoutTheOptInDismissesAfterClose() {
        closeFromPage(route(OneVsOne, matchupId = "m1"))
        waitForDismiss(1)
    }

    @Test
    fun withoutAMatchupIdDismissesAfterClose() {
        closeFromPage(route(OneVsOne, optIn = true))
        waitForDismiss(1)
    }

    @Test
    fun theSessionsMatchupIdWinsOverTheArgument() {
        val session = MiniGameInteractions.MiniGameSession("http://localhost:8080/games/g1", "s1", "m9")
        play(route(OneVsOne, matchupId = "m1", optIn = true), FixedServer(StartMiniGameResult.Success(session)))
            .postFromPage("""{"type":"close_game"}""")
        rule.waitForText("Matchup details m9")
    }

    // A permission refused for good, so that only settings can grant it, dismisses.
    @Test
    fun locationRefusedForGoodDismisses() {
        open(route(Practice))
        rule.allowLocation(grant = false)
        val request = shadowOf(rule.activity).lastRequestedPermission
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(
                request.requestCode,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                intArrayOf(PackageManager.PERMISSION_DENIED),
            )
        }
        waitForDismiss(1)
    }

    // A plain deny only hides the prompt; the close button still dismisses while loading.
    @Test
    fun notNowOnlyHidesThePrompt() {
        open(route(Practice))
        rule.waitForText("Not now")
        rule.onNodeWithText("Not now").performClick()
        rule.waitFor { "Allow" !in rule.shown() }
        assertEquals(0, dismissed)
        assertEquals(listOf("Loading practice session…", "✕"), rule.shown())
        rule.onNodeWithText("✕").performClick()
        assertEquals(1, dismissed)
    }

    // Each qualification error navigates once; on resume the start is retried; the same
    // error again dismisses, a different one navigates again.
    @Test
    fun qualificationErrorsNavigateThenRetryOnResume() {
        server.account = LocalGameServer.Account(verified = false)
        open(route(OneVsOne, amount = 5.0))
        rule.allowLocation()
        rule.waitForText("Verify ID")
        back()
        waitForDismiss(1)
        server.account = LocalGameServer.Account(demographicsComplete = false)
        resumeAgain()
        rule.waitForText("Demographic info")
        back()
        waitForDismiss(2)
        server.account = LocalGameServer.Account(balance = 1.0)
        resumeAgain()
        rule.waitForText("Add funds")
        back()
        waitForDismiss(3)
    }

    // Start errors show their text, and the close button dismisses on error.
    @Test
    fun notAllowedShowsTheRegionMessage() {
        server.account = LocalGameServer.Account(regionAllowed = false)
        open(route(Practice))
        rule.allowLocation()
        rule.waitForText("This game is not available in your region.")
        rule.onNodeWithText("✕").performClick()
        assertEquals(1, dismissed)
    }

    @Test
    fun apiErrorShowsItsMessage() {
        open(route(Practice), FixedServer(StartMiniGameResult.Failure(APIError("Server busy"))))
        rule.allowLocation()
        rule.waitForText("Server busy")
    }

    @Test
    fun otherErrorShowsItsText() {
        val timeout = object : LucraError {
            override fun toString() = "Timed out"
        }
        open(route(Practice), FixedServer(StartMiniGameResult.Failure(timeout)))
        rule.allowLocation()
        rule.waitForText("Timed out")
    }

    // A haptic request from the page plays the matching predefined vibration.
    @Test
    fun hapticRequestVibrates() {
        play(route(Practice)).postFromPage("""{"type":"haptic_feedback","payload":"heavy"}""")
        rule.waitFor { "effect=HEAVY_CLICK" in lastVibration() }
    }

    // A page that has finished loading gets the bridge, as page start may still run on the old document.
    @Test
    fun eachLoadedPageGetsTheBridge() {
        val page = play(route(Practice))
        page.webViewClient.onPageFinished(page, page.url)
        assertTrue(shadowOf(page).lastEvaluatedJavascript.contains("window.skm.postMessage"))
    }

    // Pause and resume reach the WebView and the page's audio; leaving tears it down.
    @Test
    fun webViewFollowsTheLifecycle() {
        val page = shadowOf(play(route(OneVsOne, matchupId = "m1", optIn = true)))
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        assertTrue(page.wasOnPauseCalled())
        assertTrue(page.lastEvaluatedJavascript.contains("__lucraMiniGamePauseAudio"))
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(page.lastEvaluatedJavascript.contains("__lucraMiniGameResumeAudio"))
        rule.activity.webView()!!.postFromPage("""{"type":"close_game"}""")
        rule.waitForText("Matchup details m1")
        rule.waitFor { page.wasDestroyCalled() }
        assertEquals("about:blank", page.lastLoadedUrl)
    }

    // Back is swallowed while a session plays, and passes through before.
    @Test
    fun backIsSwallowedOnlyWhilePlaying() {
        open(route(Practice))
        rule.waitForText("Allow")
        assertFalse(rule.activity.onBackPressedDispatcher.hasEnabledCallbacks())
        rule.allowLocation()
        rule.gamePage()
        rule.waitFor { rule.activity.onBackPressedDispatcher.hasEnabledCallbacks() }
        back()
        assertFalse(rule.activity.isFinishing)
    }

    // The card shows this game's unearned achievement with the highest progress, the first on a tie.
    @Test
    fun achievementCardShowsTheBestUnearnedOneForThisGame() {
        fun achievement(gameId: String, text: String, progress: Int, earned: Boolean = false) =
            LucraAchievement(LucraAchievement.Achievement(gameId, text), progress, earned)
        val all = listOf(
            achievement("g2", "other game", 90),
            achievement("g1", "earned", 80, earned = true),
            achievement("g1", "low", 10),
            achievement("g1", "first", 50),
            achievement("g1", "second", 50),
        )
        val answersEverything = object : AchievementInteractions {
            override fun getUserAchievements(
                gameId: String?,
                earned: Boolean?,
                activeOnly: Boolean,
                callback: (AchievementInteractions.GetUserAchievementsResult) -> Unit,
            ) = callback(AchievementInteractions.GetUserAchievementsResult.Success(all))
        }
        open(route(Practice), achievements = answersEverything)
        rule.waitForText("first")
        assertFalse(rule.shown().any { it in listOf("other game", "earned", "low", "second") })
    }
}
