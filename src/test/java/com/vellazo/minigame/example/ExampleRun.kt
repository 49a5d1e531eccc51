/*
 * Starts the example host under Robolectric and prints what the screen shows as it comes up:
 * mvn -B test -Dtest=ExampleRun
 */
package com.vellazo.minigame.example

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.vellazo.minigame.presentation.MiniGameJsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @get:Rule val rule = createAndroidComposeRule<ExampleHostActivity>()
    private val screens = mutableListOf(emptyList<String>())

    /** Every text on the screen, dialogs included. */
    private fun shown() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    /** Prints the screen each time it changes, until [done]. */
    private fun printUntil(done: (List<String>) -> Boolean) = rule.waitUntil(10_000) {
        val now = shown()
        if (now != screens.last()) println("screen: $now").also { screens += now }
        done(now)
    }

    private fun webView(view: View = rule.activity.window.decorView): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun startsTheGame() {
        printUntil { "Allow" in it }
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        rule.onNodeWithText("Allow").performClick()
        printUntil { webView() != null }
        val webView = webView()!!
        println("WebView loads ${shadowOf(webView).lastLoadedUrl}")
        (shadowOf(webView).getJavascriptInterface("skm") as MiniGameJsBridge).postMessage("""{"type":"loaded"}""")
        printUntil { "✕" !in it }
        assertEquals("http://localhost:8080/games/g1?mode=1v1", shadowOf(webView).lastLoadedUrl)
        // The achievement card and each launch step in turn show on the loading screen; the page's
        // loaded message then hides the overlay and the close button.
        assertEquals(
            listOf("Searching for an opponent…", "Checking eligibility…", "Creating session…", "Loading game…"),
            screens.mapNotNull { it.firstOrNull() }.distinct().take(4),
        )
        assertTrue(screens.any { "Score 100 points in one match" in it })
        assertEquals(emptyList<String>(), shown())
    }
}
