/*
 * Controls audio in a mini-game WebView by injecting a script that wraps the AudioContext and
 * webkitAudioContext constructors, so every audio context the page creates afterwards is recorded,
 * and that defines global pause and resume functions on window. install registers the script to
 * run at document start on every page, and injectFallback runs it once on the current page. pause
 * and resume only call those globals, so they do nothing until the script has run. The script sets
 * a window flag and returns early on a second run, so using both install and injectFallback never
 * wraps the constructors twice.
 */
package com.vellazo.minigame.presentation

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

/**
 * Controls mini-game WebView audio through an injected script that pauses and mutes
 * media elements, suspends Web Audio contexts, and later resumes them.
 */
object MiniGameWebViewAudioController {
    /**
     * The lint check is suppressed because the feature test on the next line guards the call.
     */
    @SuppressLint("RequiresFeature")
    fun install(webView: WebView) {
        // If the feature is unsupported, nothing is registered, and injectFallback must be used on
        // each loaded page instead.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
            // The "*" rule matches every origin. The script runs before page scripts, so the
            // constructors are wrapped before the game can create a context.
            WebViewCompat.addDocumentStartJavaScript(
                webView,
                AUDIO_CONTROL_SCRIPT,
                setOf("*"),
            )
        }
    }

    fun injectFallback(webView: WebView) {
        // This affects only the current document. Contexts created before this call are not
        // tracked, and a new navigation needs another call.
        webView.evaluateJavascript(AUDIO_CONTROL_SCRIPT, null)
    }

    fun pause(webView: WebView) {
        // The && guard skips the call when the script is absent. Pause records only media still
        // playing, so a second pause before resume leaves that list empty.
        webView.evaluateJavascript("window.__lucraMiniGamePauseAudio && window.__lucraMiniGamePauseAudio();", null)
    }

    fun resume(webView: WebView) {
        // This unmutes only the media that pause muted and replays only the media and contexts
        // recorded by the last pause, then clears the lists.
        webView.evaluateJavascript("window.__lucraMiniGameResumeAudio && window.__lucraMiniGameResumeAudio();", null)
    }
}

// Installs window.__lucraMiniGamePauseAudio / __lucraMiniGameResumeAudio once per page.
private const val AUDIO_CONTROL_SCRIPT = """
    (function() {
        if (window.__lucraMiniGameAudioControlInstalled) return;
        window.__lucraMiniGameAudioControlInstalled = true;

        var contexts = [];
        var suspendedContexts = [];
        var playingMedia = [];
        var mutedMedia = [];

        function rememberContext(context) {
            if (contexts.indexOf(context) === -1) contexts.push(context);
            return context;
        }

        function wrapAudioContext(name) {
            var OriginalAudioContext = window[name];
            if (!OriginalAudioContext || OriginalAudioContext.__lucraMiniGameWrapped) return;

            var WrappedAudioContext = function() {
                var args = Array.prototype.slice.call(arguments);
                var BoundAudioContext = Function.prototype.bind.apply(
                    OriginalAudioContext,
                    [null].concat(args)
                );
                return rememberContext(new BoundAudioContext());
            };

            WrappedAudioContext.prototype = OriginalAudioContext.prototype;
            WrappedAudioContext.__lucraMiniGameWrapped = true;
            window[name] = WrappedAudioContext;
        }

        wrapAudioContext('AudioContext');
        wrapAudioContext('webkitAudioContext');

        window.__lucraMiniGamePauseAudio = function() {
            playingMedia = [];
            Array.prototype.forEach.call(document.querySelectorAll('audio, video'), function(media) {
                if (!media.paused && !media.ended) playingMedia.push(media);
                if (!media.muted) mutedMedia.push(media);
                media.muted = true;
                try { media.pause(); } catch (e) {}
            });

            suspendedContexts = [];
            contexts.forEach(function(context) {
                if (context && context.state === 'running') {
                    suspendedContexts.push(context);
                    try {
                        var result = context.suspend();
                        if (result && result.catch) result.catch(function() {});
                    } catch (e) {}
                }
            });

            try { window.dispatchEvent(new Event('blur')); } catch (e) {}
            try { window.dispatchEvent(new Event('pagehide')); } catch (e) {}
            try { document.dispatchEvent(new Event('visibilitychange')); } catch (e) {}
        };

        window.__lucraMiniGameResumeAudio = function() {
            mutedMedia.forEach(function(media) {
                media.muted = false;
            });
            mutedMedia = [];

            playingMedia.forEach(function(media) {
                try {
                    var result = media.play();
                    if (result && result.catch) result.catch(function() {});
                } catch (e) {}
            });
            playingMedia = [];

            suspendedContexts.forEach(function(context) {
                try {
                    var result = context.resume();
                    if (result && result.catch) result.catch(function() {});
                } catch (e) {}
            });
            suspendedContexts = [];

            try { window.dispatchEvent(new Event('focus')); } catch (e) {}
            try { window.dispatchEvent(new Event('pageshow')); } catch (e) {}
            try { document.dispatchEvent(new Event('visibilitychange')); } catch (e) {}
        };
    })();
"""
