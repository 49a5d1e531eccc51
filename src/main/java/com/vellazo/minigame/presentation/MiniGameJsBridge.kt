/*
 * Receives string messages from a WebView's JavaScript, parses each one as a JSON object and
 * routes it by its "type" field to the loaded, close and haptic callbacks given at construction.
 * Dispatch runs on the main thread through mainHandler, so callbacks execute there in posting
 * order.
 */
package com.vellazo.minigame.presentation

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import org.json.JSONObject
import timber.log.Timber

internal class MiniGameJsBridge(
    private val onLoaded: () -> Unit,
    private val onCloseGame: () -> Unit,
    private val onHapticFeedback: (String) -> Unit,
) {
    // `postMessage` is invoked by the WebView on a background thread, while the callbacks it
    // triggers need the main thread. The whole message pipeline (JSON parsing + dispatch) is
    // therefore posted to the main `Looper`.
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Exposes this method to page scripts once the bridge is added as a JavaScript interface.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        mainHandler.post {
            try {
                val data = JSONObject(message)
                // A missing type yields an empty string, which matches no branch, so the message
                // is ignored like any unknown type.
                val type = data.optString("type")
                Timber.d("MiniGame JS: type = $type")

                when (type) {
                    "loaded",
                    "hide_loading_screen" -> {
                        onLoaded()
                    }
                    "close_game" -> {
                        onCloseGame()
                    }
                    "log" -> {
                        Timber.d("MiniGame JS: %s", data.optString("payload"))
                    }
                    "haptic_feedback" -> {
                        val payload = parseHapticPayload(data)
                        Timber.d("MiniGame JS: haptic_feedback payload = %s", payload)
                        onHapticFeedback(payload)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "MiniGame JS bridge parse error")
            }
        }
    }
}
