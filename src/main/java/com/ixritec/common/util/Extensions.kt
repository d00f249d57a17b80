/*
 * Top-level extension and helper functions shared across the app: view tinting and lookup, toasts,
 * clipboard copy, keyboard hiding, intent and fragment creation, network checks, HTML text,
 * guarded calls, error-body parsing, bitmap padding, WebView setup, regex counting and currency
 * wording. Several helpers read IxriTecApplication.context rather than a caller's context, so they
 * can run from code that holds no context. Each @JvmName function is a plain wrapper that gives
 * Java callers a non-extension entry point with its own name. The file keeps no mutable state; the
 * safe* helpers catch exceptions and log them through Timber.
 */
package com.ixritec.common.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.ConnectivityManager
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.ixritec.common.R
import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.gui.activities.WebviewActivity
import com.ixritec.common.gui.util.dialogs.showAnyErrorDialog
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asString

import java.util.regex.Pattern

import timber.log.Timber

/**
 * No locking: if the value is first read from several threads at once, the initializer can run
 * more than once, so use this only where a single thread reads it.
 */
fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { initializer() }

/**
 * The color argument goes through asColor before reaching the filter, unlike backgroundTint, which
 * uses the int as given.
 */
fun ImageView.tint(color: Int, mode: PorterDuff.Mode = PorterDuff.Mode.MULTIPLY) {
    this.setColorFilter(asColor(color), mode)
}

fun View.backgroundTint(color: Int) {
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
}

/**
 * T is inferred at the call site; the result is null when no descendant has this id.
 */
fun <T : View> View.findChild(id: Int): T? {
    return findViewById(id)
}

fun View.showToast(message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun Fragment.startWebviewActivity(url: String) = requireContext().startWebviewActivity(url)

fun Context.startWebviewActivity(url: String) {
    // The URL travels under this literal extra key, so the receiving activity has to read the same
    // key.
    startActivity(Intent(this, WebviewActivity::class.java).apply { putExtra("WEBVIEW_EXTRA_URL", url) })
}

/**
 * bundleOf throws IllegalArgumentException for value types a Bundle cannot hold; the fragment
 * itself is returned so the call can be chained.
 */
fun <T : Fragment> T.withArgs(vararg params: Pair<String, Any>) = this.apply { arguments = bundleOf(*params) }

/**
 * Uses reflection on the public no-argument constructor and throws if the fragment class has none.
 */
inline fun <reified T : Fragment> createFragment(): T = T::class.java.getConstructor().newInstance()

fun Fragment.toast(content: Any, length: Int = Toast.LENGTH_SHORT) = requireActivity().toast(content, length)

fun Fragment.hideKeyboard() {
    requireActivity().hideKeyboard()
}

/**
 * An Int is taken as a string resource id, Strings and CharSequences are shown as they are, and
 * any other type throws; the shown Toast is returned.
 */
fun Context.toast(content: Any, length: Int = Toast.LENGTH_SHORT) = Toast.makeText(this,
    when (content) {
        is String -> content
        is CharSequence -> content
        is Int -> getString(content)
        else -> throw IllegalArgumentException("Content must be a String or a String resource id.")
    },
    length).also { it.show() }

/**
 * Same rules as Context.toast, but it uses the application context and resolves resource ids
 * through asString.
 */
fun toast(content: Any, length: Int = Toast.LENGTH_SHORT) = Toast.makeText(IxriTecApplication.context,
    when (content) {
        is String -> content
        is CharSequence -> content
        is Int -> content.asString()
        else -> throw IllegalArgumentException("Content must be a String or a String resource id.")
    },
    length).also { it.show() }


fun Context.copyToBuffer(
    data: String,
    withToast: Boolean = true,
    toastTextRes: Int = R.string.main_base_text_copied_message,
) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip gets an empty label; only the text matters here.
    val clip = ClipData.newPlainText("", data)
    clipboard.setPrimaryClip(clip)

    if (withToast) {
        // toastTextRes is an Int, so Context.toast treats it as a string resource id.
        toast(toastTextRes)
    }
}

fun Class<out Activity>.createIntent() = Intent(IxriTecApplication.context, this)
@JvmName("createIntentOf") fun createIntent(activityClass: Class<out Activity>) = activityClass.createIntent()

fun Activity.hideKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * With size 3, indices 0 to 2 return the element, while 3 and -1 return null; a stored null
 * element also comes back as null.
 */
fun <T> List<T>.safeGet(i: Int): T? {
    if (i >= this.size || i < 0) {
        return null
    }
    return get(i)
}

@JvmName("isNetworkAvailableOf") fun isNetworkAvailable(context: Context) = context.isNetworkAvailable()

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
    return if (connectivityManager is ConnectivityManager) {
        val networkInfo = connectivityManager.activeNetworkInfo
        // A null activeNetworkInfo means there is no active network, so it yields false, as does a
        // service of an unexpected type.
        networkInfo?.isConnected ?: false
    } else false
}

val String.fromHtml: Spanned
    get() = HtmlCompat.fromHtml(this.replace("\n", "<br>"), 0)
@JvmName("fromHtmlOf") fun getFromHtml(text: String) = text.fromHtml
@JvmName("stringFromHtml") fun String.getFromHtml() = fromHtml

/**
 * Any exception from startActivity, such as having no matching activity, is logged and reported by
 * safeCall instead of propagating.
 */
fun Activity.safeStartActivity(intent: Intent) = safeCall {
    startActivity(intent)
}

/**
 * Being inline, the lambda may return from its caller; a null result means either a caught
 * Exception or a call that itself returned null.
 */
inline fun <T> safeDataCall(call: () -> T): T? {
    return try {
        call()
    } catch (ex: Exception) {
        Timber.e(ex, "Error when safe call!")
        null
    }
}

fun safeCall(func: () -> Unit) {
    try {
        func.invoke()
    } catch (e: Exception) {
        Timber.e(e, "Error when safe call!")
        // Only Exception is caught, so Errors still propagate; after logging, a generic error
        // dialog is shown on the application context.
        showAnyErrorDialog(IxriTecApplication.context, "Internal error!")
    }
}

fun String?.parseErrorBodyAsResponseOrNull(): BaseResponse? {
    return try {
        IxriTecUtil.gson.fromJson(this, BaseResponse::class.java)
    } catch (e: Exception) {
        null
    }
}
@JvmName("parseErrorBodyOf") fun parseErrorBodyAsResponseOrNull(body: String?) = body.parseErrorBodyAsResponseOrNull()

fun Bitmap.addPadding(color: Int = Color.TRANSPARENT, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): Bitmap {
    val w = this.width + left + right
    val h = this.height + top + bottom
    // The density is copied so the padded bitmap is scaled the same way as the source when drawn.
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { density = this@addPadding.density }
    Canvas(bitmap).apply {
        drawColor(color)
        // With CLEAR, the area under the source becomes transparent, so the fill color shows only
        // in the padding and not through transparent source pixels; with a 100x50 source and
        // padding 10, 5, 10, 5, the result is 120x60, the cleared rectangle is (10,5)-(110,55),
        // and the source is drawn at (10,5).
        drawRect(Rect(left, top, bitmap.width - right, bitmap.height - bottom), Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) })
        drawBitmap(this@addPadding, 0f + left, 0f + top, Paint())
    }
    return bitmap
}

@JvmName("initWebViewOf") fun initWebView(webView: WebView?, client: WebViewClient? = null, touchListener: View.OnTouchListener? = null) = webView.initWebView(client, touchListener)

/**
 * The receiver has to be non-null: the ?. steps skip a null, but the settings block uses !! and
 * throws NullPointerException.
 */
fun WebView?.initWebView(client: WebViewClient? = null, touchListener: View.OnTouchListener? = null) {
    this?.clearFormData()
    this?.webChromeClient = WebChromeClient()
    // A null client leaves the existing WebViewClient in place.
    client?.also { this?.webViewClient = it }
    this?.setInitialScale(100)
    this?.isVerticalScrollBarEnabled = false
    this?.isHorizontalScrollBarEnabled = false
    this?.also { web -> touchListener?.also { web.setOnTouchListener(it) } }
    this!!.settings.apply {
        // CookieManager is a process-wide singleton, so this turns cookies off for every WebView
        // in the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(false)
        saveFormData = false
        savePassword = false
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = false
        cacheMode = WebSettings.LOAD_NO_CACHE
    }
}

fun String.countMatches(pattern: String): Int {
    // The pattern is compiled on each call, and an invalid pattern throws PatternSyntaxException.
    val regex = Pattern.compile(pattern)
    val matches = regex.matcher(this)
    var count = 0
    // Each find resumes after the previous match, so matches do not overlap: "aaaa" with "aa"
    // counts 2.
    while (matches.find()) {
        count++
    }
    return count
}

fun supportEmail() = R.string.support_email.asString()
fun appName() = R.string.app_name.asString()
fun gameName() = R.string.game_name.asString()
fun gameNameShort() = R.string.game_name_short.asString()
fun userNameType() = R.string.username_type.asString()
fun rewardPlaceholder() = R.string.main_object_of_reward.asString()

fun Double.fullCurrencyStr(withDigit: Boolean = true, withBounds: Boolean = true): String {
    return if (withDigit) {
        // The plural form uses the truncated Int, so 1.9 picks the form for 1 while "%.1f" prints
        // 1.9; withBounds = false prints the Double's own toString instead, and the decimal
        // separator follows the default locale.
        if (withBounds) {
            "%.1f %s".format(
                this,
                IxriTecApplication.context.resources.getQuantityString(R.plurals.game_currency_full_plural,
                    this.toInt()))
        } else {
            "%s %s".format(
                this,
                IxriTecApplication.context.resources.getQuantityString(R.plurals.game_currency_full_plural,
                    this.toInt()))
        }
    } else IxriTecApplication.context.resources.getQuantityString(R.plurals.game_currency_full_plural, this.toInt())
}

fun Int.fullCurrencyStr(withDigit: Boolean = true): String {
    return if (withDigit) "%d %s".format(
        this,
        IxriTecApplication.context.resources.getQuantityString(R.plurals.game_currency_full_plural,
            this))
    else IxriTecApplication.context.resources.getQuantityString(R.plurals.game_currency_full_plural, this)
}

fun Double.shortCurrencyStr(withDigit: Boolean = true): String {
    // The abbreviation has no plural forms, so the amount only affects the printed number.
    return if (withDigit) "%.1f %s".format(this, shortCurrencyTextStr())
    else shortCurrencyTextStr()
}

fun Int.shortCurrencyStr(withDigit: Boolean = true): String {
    return if (withDigit) "%d %s".format(this, shortCurrencyTextStr())
    else shortCurrencyTextStr()
}

fun fullCurrencyTextStr() = R.string.game_currency_full_multiple.asString()
/**
 * A property getter, so the resource is resolved again on every read.
 */
val buttonCurrencyTextStr get() = R.string.game_currency_short_multiple.asString()
fun menuCurrencyTextStr() = R.string.game_currency_short_multiple_genitive.asString()
fun shortCurrencyTextStr() = R.string.game_currency_abbreviation.asString()
/**
 * Passes 100 as the quantity, so the word takes whatever plural form the locale assigns to 100,
 * with no number shown.
 */
fun fullCurrencyStr() = 100.fullCurrencyStr(false)
fun shortCurrencyStr() = 100.shortCurrencyStr(false)
@JvmName("shortCurrencyStrOf") fun shortCurrencyStr(amount: Int, withDigit: Boolean) = amount.shortCurrencyStr(withDigit)
@JvmName("shortCurrencyStrOfDouble") fun shortCurrencyStr(amount: Double, withDigit: Boolean) = amount.shortCurrencyStr(withDigit)
@JvmName("fullCurrencyStrOf") fun fullCurrencyStr(amount: Int, withDigit: Boolean = true) = amount.fullCurrencyStr(withDigit)
