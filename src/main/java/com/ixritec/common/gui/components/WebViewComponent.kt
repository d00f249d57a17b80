/*
 * Shows a full-screen dialog whose WebView loads a fixed URL, runs a list of scripts against the
 * page, and then reveals it. showWebView builds the dialog, binds its views and installs a
 * ScriptWebClient. On a finished page the client first clears the page's localStorage and reloads.
 * It then runs the scripts one by one: JS and JS_ASYNC through evaluateJavascript, NATIVE through
 * synthesized key presses. Every step reports to a shared loopCallback, which starts the next
 * step, waits on async ones, or calls initWebView to hide the progress bar and show the page,
 * optionally with copyable player id and code tips. attach must run before showWebView.
 */
package com.ixritec.common.gui.components

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.gui.base.BaseComponent
import com.ixritec.common.util.copyToBuffer
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show

class WebViewComponent(
    private val url: String,
    private var scripts: List<Script>
) : BaseComponent() {

    /**
     * Set by attach and cleared by detach; the view fields below stay null until showWebView has
     * created the dialog.
     */
    private var activity: Activity? = null
    private var dialog: Dialog? = null
    private var dialogWindow: Window? = null
    private var progressBar: ProgressBar? = null
    private var llUserData: LinearLayout? = null
    private var btnOk: Button? = null
    private var btnBrowser: Button? = null
    private var tvFirstData: TextView? = null
    private var tvSecondData: TextView? = null
    private var webView: WebView? = null

    override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
        this.activity = activity
    }

    override fun detach() {
        activity = null
    }

    /**
     * Only clients created by later showWebView calls see the new list, because ScriptWebClient
     * receives the list when it is constructed.
     */
    fun setScripts(scripts: List<Script>) {
        this.scripts = scripts
    }

    /**
     * Each call builds a new dialog and client and overwrites the view fields. activity!! throws
     * if attach has not run or detach has cleared it. The tips are only shown when both playerId
     * and code are non-null.
     */
    fun showWebView(playerId: String? = null, code: String? = null) {
        dialog = Dialog(activity!!, R.style.fullScreeDialog)
        dialogWindow = dialog!!.window

        dialog?.setContentView(R.layout.web_view_dialog)
        dialog?.show()

        // initViews looks the views up in the dialog's content, so it has to follow
        // setContentView.
        initViews()

        btnOk?.setOnClickListener { dialog?.dismiss() }
        btnBrowser?.setOnClickListener { openUrlInBrowser() }

        webView?.loadUrl(url)
        val client =
            ScriptWebClient(scripts, playerId, code)

        webView?.webViewClient = client
    }

    private fun initViews() {
        dialog?.apply {
            progressBar = findViewById<ProgressBar>(R.id.pbWebProgress)
            llUserData = findViewById<LinearLayout>(R.id.llUserData)
            btnOk = findViewById<Button>(R.id.btnOk)
            btnBrowser = findViewById<Button>(R.id.btnBrowser)
            tvFirstData = findViewById<TextView>(R.id.tvFirstData)
            tvSecondData = findViewById<TextView>(R.id.tvSecondData)
            webView = findViewById<WebView>(R.id.webViewDialog)
        }

        webView?.apply {
            clearFormData()
            val webSettings = settings
            // This switches cookies off on the process-wide CookieManager instance, not only for
            // this view.
            CookieManager.getInstance().setAcceptCookie(false)
            webSettings.apply {
                saveFormData = false
                savePassword = false
                javaScriptEnabled = true // need for executing JS scenario
                domStorageEnabled = true // need for JS execution
                databaseEnabled = false
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
        }
    }

    private fun openUrlInBrowser() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity?.startActivity(browserIntent)
        dialog?.dismiss()
    }

    /**
     * One step for ScriptWebClient: script holds the JavaScript for JS and JS_ASYNC, and text
     * holds the characters typed for NATIVE.
     */
    class Script(val type: ScriptFillType, val script: String?, val text: String?)

    enum class ScriptFillType {
        JS,
        JS_ASYNC,
        NATIVE
    }

    internal inner class ScriptWebClient(val scripts: List<Script>?, val playerId: String?, val code: String?) : WebViewClient() {

        /**
         * isViewInited records whether initWebView has revealed the page. scriptIndex starts at -1
         * so the first executeNextScript moves it to 0. reloads is never reset, so its retries are
         * shared by every page this client loads.
         */
        private var isViewInited = false
        private var wasStorageCleared = false
        private var scriptIndex = -1
        private var loopCallback: ValueCallback<String>? = null
        private var reloads = 0

        // A page only sees an interface added before it was loaded, so onPageFinished adds this
        // one before the load the scripts run on. It is called on the WebView's bridge thread.
        private val bridge = object {
            @JavascriptInterface
            fun jsCallback(result: String?) {
                activity?.runOnUiThread { loopCallback!!.onReceiveValue("\"state_ok\"") }
            }
        }

        /**
         * Every navigation inside the page restarts the run from the first script in this same
         * WebView. wasStorageCleared is kept, so storage is not cleared again.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            isViewInited = false
            scriptIndex = -1
            view.loadUrl(url)
            return true
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Reloads the failing URL up to 3 times, then shows the error page.
            if (reloads++ < 3) view.loadUrl(failingUrl) else initWebView()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // A finished page with zero content height is ignored, and no script runs on it.
            if (view.contentHeight == 0) return

            // evaluateJavascript needs KitKat, so older devices or a null or empty list skip the
            // scripts and show the page at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && scripts != null && scripts.isNotEmpty()) {
                if (!wasStorageCleared) {
                    executeJsScript(
                        view,
                        "(function() {\n\t                        localStorage.clear();\n\t                        return 'ok';\n                        })();"
                    ) {
                        wasStorageCleared = true
                        view.addJavascriptInterface(bridge, "jsCallback")
                        view.loadUrl(url)
                    }
                    return
                }

                // Handler() binds to the calling thread's looper, here the UI thread that runs
                // onPageFinished.
                val handler = Handler()
                loopCallback = object : ValueCallback<String> {
                    override fun onReceiveValue(value: String) {
                        // Reads scripts[scriptIndex], so it relies on executeNextScript having
                        // already advanced the index; with "finish" that index is past the end
                        // and there is no script.
                        val script = scripts.getOrNull(scriptIndex)
                        // A JS_ASYNC result other than state_ok arms a 5-second watchdog. For
                        // example, with the index at 2, the bridge reports at 3s and the next
                        // script sets the index to 3 at 4s, so the watchdog does nothing at 5s.
                        // state_ok schedules the next script after 1s. "finish" shows the page
                        // without tips, and any other value shows it with them.
                        if ("\"state_ok\"" != value && script?.type == ScriptFillType.JS_ASYNC) {
                            val currentScriptIndex = scriptIndex
                            handler.postDelayed({
                                if (currentScriptIndex == scriptIndex) initWebView()
                            }, 5000L)
                        } else if ("\"state_ok\"" == value) {
                            handler.postDelayed({ executeNextScript(view) }, 1000L)
                        } else {
                            initWebView("finish" == value)
                        }
                    }
                }
                executeNextScript(view)
            } else {
                initWebView()
            }
        }

        /**
         * The index moves on before the lookup. With two scripts, the calls see 0, then 1, then 2,
         * and 2 is at least the size, so "finish" is sent.
         */
        internal fun executeNextScript(view: WebView) {
            scriptIndex++
            if (scripts!!.size <= scriptIndex) {
                loopCallback!!.onReceiveValue("finish")
                return
            }

            val script = scripts[scriptIndex]
            if (script.type == ScriptFillType.JS) {
                executeJsScript(view, script.script, loopCallback)
            } else if (script.type == ScriptFillType.JS_ASYNC) {
                executeAsyncJsScript(view, script.script, loopCallback)
            } else if (script.type == ScriptFillType.NATIVE) {
                // A null text becomes empty: nothing is typed, but state_ok still arrives after
                // the 200ms wait.
                executeNativeScript(view, script.text.orEmpty(), loopCallback)
            }
        }

        @SuppressLint("NewApi")
        private fun executeJsScript(view: WebView, script: String?, callback: ValueCallback<String>?) {
            view.evaluateJavascript(script, callback)
        }

        @SuppressLint("NewApi")
        private fun executeAsyncJsScript(view: WebView, script: String?, callback: ValueCallback<String>?) {
            // The page already has the jsCallback bridge (see bridge).
            view.evaluateJavascript(script, callback)
        }

        private fun executeNativeScript(view: WebView, text: String, callback: ValueCallback<String>?) {
            // Typing needs the WebView shown and focused, so the page is revealed first, with
            // jsExecuted true so the tips stay hidden.
            if (!isViewInited) initWebView(true)

            // A digit is shifted by one constant and a letter by one of two constants chosen by
            // case; every other character is dropped.
            val keyboardEvents = ArrayList<Int>()
            for (char in text.toCharArray()) {
                val charCode = char.code

                if (Character.isDigit(char)) {
                    keyboardEvents.add(charCode - 41)
                } else if (Character.isAlphabetic(charCode)) {
                    val delta = if (Character.isLowerCase(char)) 68 else 36
                    keyboardEvents.add(charCode - delta)
                }
            }

            view.requestFocus(View.FOCUS_DOWN)
            val instrumentation = Instrumentation()
            // Typing runs on a worker thread because sendCharacterSync waits for each event. It
            // waits 200ms before the first key and 20ms between keys, and posts the result back to
            // the UI thread.
            Thread(object : Runnable {
                override fun run() {
                    try {
                        Thread.sleep(200)
                        for (keycode in keyboardEvents) {
                            instrumentation.sendCharacterSync(keycode)
                            Thread.sleep(20)
                        }
                        activity?.runOnUiThread {
                            hideKeyboard(view)
                            callback!!.onReceiveValue("\"state_ok\"")
                        }
                    } catch (ie: InterruptedException) {
                        activity?.runOnUiThread {
                            callback!!.onReceiveValue("\"state_error\"")
                        }
                    }
                }
            }).start()
        }

        /**
         * Does nothing once the component is detached.
         */
        internal fun hideKeyboard(view: View) {
            if (activity != null) {
                val mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mgr.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        /**
         * May run several times in one load. It returns early when detached. The tips appear only
         * when jsExecuted is false and both values exist. Setting isViewInited stops later NATIVE
         * steps from revealing the page again.
         */
        internal fun initWebView(jsExecuted: Boolean = false) {
            if (activity == null) return

            if (!jsExecuted && playerId != null && code != null) {
                tvFirstData?.text = BString.webViewPlayerIdTipString(playerId)
                tvSecondData?.text = BString.webViewRedeemCodeTipString(code)
                tvFirstData?.setOnClickListener { activity!!.copyToBuffer(playerId) }
                tvSecondData?.setOnClickListener { activity!!.copyToBuffer(code) }

                llUserData!!.show()
            }

            progressBar!!.hide()
            webView!!.show()
            webView?.requestFocus(View.FOCUS_DOWN)
            isViewInited = true
        }
    }
}
