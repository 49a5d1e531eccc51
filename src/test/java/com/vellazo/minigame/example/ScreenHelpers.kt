/*
 * Test helpers that read and drive the mini-game screen under Robolectric.
 */
package com.vellazo.minigame.example

import android.Manifest
import android.app.Activity
import androidx.activity.ComponentActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.vellazo.minigame.presentation.MiniGameJsBridge
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator

/** Every text on the screen, dialogs included. */
fun ComposeTestRule.shown() = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
    .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/**
 * Waits for [condition], moving the test clock on a frame at a time: effects resumed from other
 * threads (side effects after a delay) run on the clock's next step.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        waitForIdle()
        mainClock.advanceTimeBy(50)
        Thread.sleep(5)
    }
}

fun ComposeTestRule.waitForText(text: String) = waitFor { text in shown() }

fun Activity.webView(view: View = window.decorView): WebView? = view as? WebView
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

/** Waits for the game page, then returns its WebView. */
fun AndroidComposeTestRule<*, out ComponentActivity>.gamePage(): WebView {
    waitFor { activity.webView() != null }
    return activity.webView()!!
}

/** Posts [json] as the game page would, through the `skm` JavaScript interface. */
fun WebView.postFromPage(json: String) = (shadowOf(this).getJavascriptInterface("skm") as MiniGameJsBridge).postMessage(json)

/** Grants the location permission (unless told not to) and presses the prompt's Allow button. */
fun AndroidComposeTestRule<*, out ComponentActivity>.allowLocation(grant: Boolean = true) {
    waitForText("Allow")
    if (grant) shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    onNodeWithText("Allow").performClick()
}

/** What the device vibrator was last asked to play, as text; Robolectric keeps it without a getter. */
fun lastVibration() = ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments")
    .apply { isAccessible = true }.get(null).toString()
