package com.valvirix.sactin.Dailyschedule

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

// The online class in a WebView, for when the meet app is not installed
class SactinMeetWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        // Keeps links and redirects inside this WebView instead of a browser.
        webView.webViewClient = WebViewClient()
        // Gives url/room?jwt=token; a missing extra appears as the text null.
        webView.loadUrl(intent.getStringExtra("url") + "/" + intent.getStringExtra("room") + "?jwt=" + intent.getStringExtra("token"))
    }
}
