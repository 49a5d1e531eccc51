/*
 * Hosts a web-based mini game inside Compose by wrapping one remembered WebView with JavaScript
 * enabled. On each page start and end, a script relays the page's window message events to a native
 * interface named "skm", whose callbacks read the latest lambdas, so the WebView is never rebuilt
 * when callers change. Lifecycle pause and resume events drive timers, the WebView and audio
 * together, and leaving composition tears the WebView down. parseHapticPayload normalizes a haptic
 * payload string.
 */
package com.vellazo.minigame.presentation

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.json.JSONObject
import java.util.Locale

// Forwards window 'message' events from the page to the native "skm" JavaScript interface.
private const val BRIDGE_SCRIPT = """
    if (!window.__skmBridgeInstalled) {
        window.__skmBridgeInstalled = true;
        window.addEventListener('message', function(event) {
            try {
                var raw = (typeof event.data === 'string')
                    ? event.data
                    : JSON.stringify(event.data);
                window.skm.postMessage(raw);
            } catch(e) {}
        });
    }
"""

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun MiniGameWebView(
    url: String,
    onLoaded: () -> Unit,
    onCloseGame: () -> Unit,
    onHapticFeedback: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // These wrappers always hold the latest arguments, while the remember block below runs only
    // once; the bridge lambdas read them at call time rather than capturing the first values.
    val currentUrl by rememberUpdatedState(url)
    val currentOnLoaded by rememberUpdatedState(onLoaded)
    val currentOnCloseGame by rememberUpdatedState(onCloseGame)
    val currentOnHapticFeedback by rememberUpdatedState(onHapticFeedback)

    // With no keys this builds one WebView per entry into composition; a changed url reaches it
    // through the update block instead of a rebuild.
    val webView = remember {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )

            settings.javaScriptEnabled = true
            MiniGameWebViewAudioController.install(this)

            // Registered before loadUrl so the interface already exists when the first page loads.
            addJavascriptInterface(
                MiniGameJsBridge(
                    onLoaded = { currentOnLoaded() },
                    onCloseGame = { currentOnCloseGame() },
                    onHapticFeedback = { payload -> currentOnHapticFeedback(payload) },
                ),
                "skm",
            )

            webViewClient = object : WebViewClient() {
                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?,
                ) {
                    super.onPageStarted(view, url, favicon)
                    // Runs on every navigation, but may still reach the old document, so it runs
                    // again at page finish; the __skmBridgeInstalled flag stops a repeated run
                    // within one page from adding a second listener.
                    view?.evaluateJavascript(BRIDGE_SCRIPT, null)
                    // The audio fallback is injected at both page start and page finish.
                    view?.let { MiniGameWebViewAudioController.injectFallback(it) }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    view?.let { MiniGameWebViewAudioController.injectFallback(it) }
                    view?.evaluateJavascript(BRIDGE_SCRIPT, null)
                }
            }
            webChromeClient = WebChromeClient()
            loadUrl(currentUrl)
        }
    }

    // Keyed on lifecycleOwner, so a new owner gets a fresh observer and the old one is removed in
    // onDispose.
    DisposableEffect(lifecycleOwner, webView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    webView.resumeTimers()
                    webView.onResume()
                    MiniGameWebViewAudioController.resume(webView)
                }

                // The steps run in the reverse order of ON_RESUME; pauseTimers affects every
                // WebView in the process, not just this one.
                Lifecycle.Event.ON_PAUSE -> {
                    MiniGameWebViewAudioController.pause(webView)
                    webView.pauseTimers()
                    webView.onPause()
                }

                else -> Unit
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Keyed on Unit, so it disposes only when the composable leaves composition; destroy comes
    // last because the WebView cannot be used after it.
    DisposableEffect(Unit) {
        onDispose {
            MiniGameWebViewAudioController.pause(webView)
            webView.onPause()
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.removeJavascriptInterface("skm")
            webView.destroy()
        }
    }

    AndroidView(
        factory = { webView },
        modifier = modifier,
        update = { updatedWebView ->
            if (updatedWebView.url != currentUrl) {
                updatedWebView.loadUrl(currentUrl)
            }
        },
    )
}

/**
 * For example, {"payload":" Heavy "} gives "heavy" and a missing key gives "light"; Locale.US
 * makes the lowercasing independent of the device locale.
 */
internal fun parseHapticPayload(json: JSONObject): String =
    json.optString("payload", "light").trim().lowercase(Locale.US)
