/*
 * Starts the example host under Robolectric and prints what the screen shows as it comes up:
 * mvn -B test -Dtest=ExampleHostTest
 */
package com.vellazo.minigame.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExampleHostTest {
    @get:Rule val rule = createAndroidComposeRule<ExampleHostActivity>()
    private val screens = mutableListOf(emptyList<String>())

    /** Prints the screen each time it changes, until [done]. */
    private fun printUntil(done: (List<String>) -> Boolean) = rule.waitUntil(10_000) {
        val now = rule.shown()
        if (now != screens.last()) println("screen: $now").also { screens += now }
        done(now)
    }

    @Test
    fun startsTheGame() {
        printUntil { "Allow" in it }
        rule.allowLocation()
        printUntil { rule.activity.webView() != null }
        val webView = rule.gamePage()
        println("WebView loads ${shadowOf(webView).lastLoadedUrl}")
        webView.postFromPage("""{"type":"loaded"}""")
        printUntil { "✕" !in it }
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("/g1?mode=1v1"))
        // The achievement card and each launch step in turn show on the loading screen; the page's
        // loaded message then hides the overlay and the close button.
        assertEquals(
            listOf("Searching for an opponent…", "Checking eligibility…", "Creating session…", "Loading game…"),
            screens.mapNotNull { it.firstOrNull() }.distinct().take(4),
        )
        assertTrue(screens.any { "Score 100 points in one match" in it })
        assertEquals(emptyList<String>(), rule.shown())
    }
}
