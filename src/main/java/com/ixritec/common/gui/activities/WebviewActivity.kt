/*
 * Displays a page whose address arrives in the WEBVIEW_EXTRA_URL extra, inside a WebView set up by
 * initWebview. onCreate must call initWebview after webView is assigned and before loadUrl, so the
 * settings apply to the first load. Pressing back closes the activity instead of moving back
 * through page history.
 */
package com.ixritec.common.gui.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ixritec.common.R
import com.ixritec.common.gui.base.BaseActivity

class WebviewActivity : BaseActivity() {

    companion object {
        const val WEBVIEW_EXTRA_URL = "WEBVIEW_EXTRA_URL"
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(R.layout.activity_webview)
        webView = findViewById(R.id.root_wv)
        initWebview()
        val url = intent.getStringExtra(WEBVIEW_EXTRA_URL)
        // A null or empty extra leaves the WebView blank.
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebview() {
        webView.apply {
            with(settings) {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = false
                setSupportMultipleWindows(false)
                setSupportZoom(false)
                defaultTextEncodingName = "utf-8"
                domStorageEnabled = true
            }
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
        }
        webView.settings.allowFileAccess = false
        webView.settings.useWideViewPort = false

        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing links to an external browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // LOAD_NO_CACHE fetches every resource from the network on each load.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // mixedContentMode exists only from Lollipop onward. NEVER_ALLOW blocks HTTP resources on
        // HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
    }

    override fun onBackPressed() {
        finish()
    }
}
