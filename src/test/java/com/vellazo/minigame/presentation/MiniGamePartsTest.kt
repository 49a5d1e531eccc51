/*
 * The parts the screen rests on: the JavaScript bridge, the haptics and the achievement card.
 */
package com.vellazo.minigame.presentation

import android.content.Context
import android.os.Looper
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.vellazo.minigame.example.lastVibration
import com.vellazo.minigame.example.shown
import com.vellazo.minigame.state.HapticType
import com.vellazo.sdk.core.achievement.LucraAchievement
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MiniGamePartsTest {
    /**
     * The activity gives the haptic tests a Context and a View, and the card test a composition.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    // Messages posted from a page thread are routed by type on the main thread; unknown
    // types are ignored, and bad JSON is logged, not thrown.
    @Test
    fun bridgeRoutesEachMessageTypeOnTheMainThread() {
        val calls = mutableListOf<String>()
        val logged = mutableListOf<String>()
        // Records each log line, but turns a JSONException into a fixed marker so the check does
        // not rest on the parser's message text.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged += if (t is JSONException) "bad json" else message
            }
        }
        Timber.plant(tree)
        // Tags any call made off the main looper, so routing that skipped the hop to the main
        // thread would show in the list.
        fun onMain(name: String) { calls += if (Looper.myLooper() == Looper.getMainLooper()) name else "$name off main" }
        val bridge = MiniGameJsBridge({ onMain("loaded") }, { onMain("close") }, { onMain("haptic $it") })
        // Posts from a worker thread, as a WebView calls a JavaScript interface off the main
        // thread; join waits for all seven posts before the main queue is run.
        thread {
            listOf(
                """{"type":"loaded"}""",
                """{"type":"hide_loading_screen"}""",
                """{"type":"close_game"}""",
                """{"type":"log","payload":"level 2"}""",
                """{"type":"haptic_feedback","payload":" Heavy "}""",
                """{"type":"dance"}""",
                "not json",
            ).forEach(bridge::postMessage)
        }.join()
        // Runs what the bridge posted to the main looper, so the calls are recorded before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        Timber.uproot(tree)
        // Both loaded and hide_loading_screen reach the loaded callback; log, the unknown type and
        // the bad JSON add nothing, and the haptic payload arrives trimmed and lowercase.
        assertEquals(listOf("loaded", "loaded", "close", "haptic heavy"), calls)
        // The assertion message prints everything logged if either entry is missing.
        assertTrue(logged.toString(), "MiniGame JS: level 2" in logged && "bad json" in logged)
    }

    // The device vibrator plays the type's predefined effect, and the view plays nothing.
    @Test
    fun hapticVibratesWhenThereIsAVibrator() {
        val view = View(rule.activity)
        performMiniGameHaptic(rule.activity, view, HapticType.Failure)
        // Failure plays the predefined double-click effect, read from the shadow's static field.
        assertTrue(lastVibration(), "effect=DOUBLE_CLICK" in lastVibration())
        // -1 means the view was never asked for haptic feedback, so only the vibrator played.
        assertEquals(-1, shadowOf(view).lastHapticFeedbackPerformed())
    }

    @Test
    fun hapticFallsBackToTheViewWithoutAVibrator() {
        // With no vibrator reported, the haptic has to go through the view instead.
        shadowOf(rule.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).setHasVibrator(false)
        val view = View(rule.activity)
        performMiniGameHaptic(rule.activity, view, HapticType.Rigid)
        // Rigid falls back to the CLOCK_TICK constant on the view.
        assertEquals(HapticFeedbackConstants.CLOCK_TICK, shadowOf(view).lastHapticFeedbackPerformed())
    }

    // A gold heading, the description only when it is not blank, and the medal.
    @Test
    fun achievementCardShowsHeadingAndDescription() {
        fun achievement(description: String, progress: Int) =
            LucraAchievement(LucraAchievement.Achievement("g1", description), progress, isEarned = false)
        rule.setContent {
            Column {
                // Progress values above 100 and below 0 are passed in; the test checks only the
                // texts and the heading colour shown.
                LoadingAchievementCard(achievement("Win 3 games", 150))
                LoadingAchievementCard(achievement(" ", -5))
            }
        }
        val heading = rule.onAllNodesWithText("ACHIEVEMENT (Earn in this match)").assertCountEquals(2)
        val layouts = mutableListOf<TextLayoutResult>()
        // The action fills the list with the heading's layout, whose style gives the colour
        // actually drawn.
        heading[0].performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        assertEquals(MiniGameColors.achievementGold, layouts.single().layoutInput.style.color)
        // The second card's blank description adds no text, so its heading follows straight after
        // Win 3 games.
        assertEquals(listOf("ACHIEVEMENT (Earn in this match)", "Win 3 games", "ACHIEVEMENT (Earn in this match)"), rule.shown())
    }
}
