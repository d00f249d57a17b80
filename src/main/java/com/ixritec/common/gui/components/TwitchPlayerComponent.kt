/*
 * Runs a Twitch player inside a WebView that sits in a host layout, and switches that layout
 * between an idle state, a playing state and an error state. attach looks up the views and wires
 * the buttons, then initComponent does one of two things: it loads the stream list and shows the
 * idle layout, or it restores a saved WebView. Starting playback either swaps in a preloaded
 * WebView, restores a saved bundle, or loads the HTML template; prev/next inject JavaScript that
 * swaps the channel in the player iframe. stop() navigates to an exit URL that the WebViewClient
 * intercepts and turns into a reset through initComponent. The flags afterRestore,
 * wasWebViewTouched and wasErrorInTwitch are shared across these callbacks, and some are cleared
 * by delayed handler posts.
 */
package com.ixritec.common.gui.components

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.util.initWebView
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.invisible
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.helpers.showIf

/**
 * onChangeStream is invoked just before the prev and next buttons switch streams.
 */
class TwitchPlayerComponent(var onChangeStream: (() -> Unit)? = null) : BasePlayerComponent() {

	/**
	 * When true, the next template page finish (or a start from a preloaded view) calls
	 * changeVideoId to resize the iframe and apply the current channel; onPageFinished clears it
	 * after one use.
	 */
	private var afterRestore = false

	private var webView: WebView? = null
	private var progressBar: ProgressBar? = null
	private var controlsLayout: ViewGroup? = null
	private var prevButton: ImageButton? = null
	private var playButton: ImageButton? = null
	private var nextButton: ImageButton? = null
	/**
	 * Set for 500 ms by a touch and by stop(); the client resets on an exit URL only when this
	 * flag, the error flag or an ".end/" suffix holds.
	 */
	private var wasWebViewTouched = false
	private var streamEnded = false

	private val streamsList = mutableListOf<String>()
	/**
	 * Stays -1 until loadStreams runs; prev and next index streamsList with it, so they need a
	 * non-empty list.
	 */
	private var streamsListPointer = -1
	/**
	 * Button visibility depends only on the list size, so refreshing it before the assignment
	 * gives the same result.
	 */
	private fun setStreamsListPointer(value: Int) {
		updateButtonsState()
		streamsListPointer = value
	}

	private val handler = Handler()

	override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
		super.attach(activity, view, savedInstanceState)

		// A preloaded WebView with app-start loading enabled means the first finished page must
		// still get the current channel applied.
		afterRestore = AppConfig.twitchStream.loadingOnAppStart && AppConfig.twitchStream.webView != null

		webView = findViewById(R.id.twitchHeader) as WebView
		progressBar = findViewById(R.id.pbPlayer) as ProgressBar
		controlsLayout = findViewById(R.id.twitchControlsRl) as ViewGroup
		prevButton = findViewById(R.id.twitchPrevButton) as ImageButton
		playButton = findViewById(R.id.twitchPlayButton) as ImageButton
		nextButton = findViewById(R.id.twitchNextButton) as ImageButton

		// With app-start loading, the WebView is snapshotted into the config so a later start
		// restores it instead of reloading; the layout then returns to idle.
		playButton?.setOnClickListener {
			if (AppConfig.twitchStream.loadingOnAppStart) {
				val bundle = Bundle()
				webView?.saveState(bundle)
				AppConfig.twitchStream.webViewBundle = bundle
			}

			setPlayerInitedState()
		}

		prevButton?.setOnClickListener {
			onChangeStream?.invoke()
			playPreviousVideo()
		}

		nextButton?.setOnClickListener {
			onChangeStream?.invoke()
			playNextVideo()
		}

		val ivPlay = findParentViewById(gift.freecards.lol.R.id.ivPlay)

		// The saved bundle and preloaded WebView decide which branch of setPlayerStartState runs.
		ivPlay?.setOnClickListener {
			val bundle = AppConfig.twitchStream.webViewBundle
			val wv = AppConfig.twitchStream.webView
			setPlayerStartState(wv, bundle)
		}

		initComponent(savedInstanceState)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		val bundle = Bundle()
		webView?.saveState(bundle)
		// The key is read back by initComponent to restore the player page.
		outState.putBundle("webViewState", bundle)
	}

	private fun updateButtonsState() {
		// Arrows appear only when there is more than one stream.
		prevButton?.showIf(streamsList.size > 1)
		nextButton?.showIf(streamsList.size > 1)
	}

	/**
	 * Wraps to the start, e.g. with 3 streams the pointer goes 2 → 0; initialized is set so a
	 * restore does not reload the list.
	 */
	private fun playNextVideo() {
		if (streamsListPointer + 1 < streamsList.size) {
			setStreamsListPointer(streamsListPointer + 1)
		} else {
			setStreamsListPointer(0)
		}

		videoId = streamsList[streamsListPointer]
		initialized = true

		changeVideoId()
	}

	/**
	 * Wraps to the end, e.g. with 3 streams the pointer goes 0 → 2.
	 */
	private fun playPreviousVideo() {
		if (streamsListPointer - 1 >= 0) {
			setStreamsListPointer(streamsListPointer - 1)
		} else {
			setStreamsListPointer(streamsList.size - 1)
		}

		videoId = streamsList[streamsListPointer]
		initialized = true

		changeVideoId()
	}

	private fun changeVideoId() {
		// Posting waits for layout so width and height are measured; if the view was detached
		// meanwhile, it returns. The script sizes the first iframe to the WebView, takes the text
		// after "channel=" (8 characters) up to the next '&', and replaces it with videoId, which
		// reloads the iframe; e.g. channel=abc&… becomes channel=<videoId>&….
		webView?.post {
			val height = webView?.height ?: return@post
			webView?.let {
				val script = """(function() {
                                                    var frame = document.getElementsByTagName('iframe')[0];
                                                    var src = frame.src;
                                                    frame.width = ${it.width};
                                                    frame.height = $height; 
                                                    
                                                    var indexOfStartChannelName = src.indexOf('channel=') + 8
                                                    var indexOfEndChannelName = src.substring(indexOfStartChannelName).indexOf('&') + indexOfStartChannelName
                                                    var channelName = src.substring(indexOfStartChannelName, indexOfEndChannelName);
                                                    frame.src = src.replace(channelName, '$videoId');
                                                    
                                                    return frame.src;
                                                })();"""
				webView?.evaluateJavascript(script, null)
			}
		}
	}

	/**
	 * Posted tasks read webView and return once it is null.
	 */
	override fun detach() {
		super.detach()
		webView = null
	}

	/**
	 * Calls from the client pass no bundle, so restored is false and the list is always reloaded.
	 */
	private fun initComponent(savedInstanceState: Bundle? = null) {
		val restored = savedInstanceState != null

		wasWebViewTouched = false

		initWebView(webView, webViewClient, webViewOnTouchListener)

		// After a network error, the layout goes idle with a toast; clearing the flag after 2 s
		// lets a later error trigger another reset.
		if (wasErrorInTwitch && !wasWebViewTouched) {
			handler.postDelayed({ wasErrorInTwitch = false }, 2000)
			setPlayerInitedState()
			toast(R.string.main_internal_error_message)
		}

		// A restored, initialized and playing player keeps its page; every other case reloads the
		// list.
		if (!initialized || videoId == null || !restored || (AppConfig.supportCybersport && !playing)) loadStreams()
		else if (playing) {
			if (restored) {
				updateButtonsState()
				controlsLayout?.invisible()
				findViewById(R.id.playerHeader).show()
				findParentViewById(R.id.playerContainer)?.show()
				findParentViewById(R.id.panelTop)?.hide()
				findParentViewById(R.id.panel_top)?.hide()
				progressBar?.hide()
				webView?.show()
				controlsLayout?.show()

				// afterRestore makes onPageFinished reapply the current channel to the restored
				// page.
				val webViewState = if (savedInstanceState != null) savedInstanceState.getBundle("webViewState") else null
				if (webViewState != null) {
					afterRestore = true
					webView?.restoreState(webViewState)
				}
			} else {
				setPlayerStartState()
			}
		} else {
			setPlayerInitedState()
		}
	}

	/**
	 * Copies the configured list; a null or empty list gives the error state. A videoId already in
	 * the list keeps its place (list a,b,c with b → pointer 1); otherwise the first stream is
	 * used. It ends idle, not playing.
	 */
	private fun loadStreams() {
		streamsList.clear()
		AppConfig.twitchStream.streamsList?.let { streamsList.addAll(it) }

		if (streamsList.isEmpty()) {
			setPlayerErrorState()
		} else {
			if (videoId != null && streamsList.any { it == videoId }) {
				setStreamsListPointer(streamsList.indexOf(videoId))
			} else {
				setStreamsListPointer(0)
				videoId = streamsList[streamsListPointer]
			}

			initialized = true

			setPlayerInitedState()
		}
	}

	// The exit URL is intercepted by the web view client, which resets the player
	override fun stop() {
		// Setting the flag guarantees the client accepts the exit URL and resets.
		wasWebViewTouched = true
		webView?.loadUrl("https://exitme")
	}

	companion object {
		private const val TWITCH_BASE_URL = "https://player.twitch.tv/"
	}

	private val webViewClient = object : WebViewClient() {
		override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
			// The exit URL is always consumed, so the WebView never navigates to it, even when no
			// reset happens.
			return if (url != null && url.startsWith("https://exitme")) {
				if (wasWebViewTouched || wasErrorInTwitch || url.endsWith(".end/")) {
					streamEnded = url.endsWith(".end/")

					handler.postDelayed({
						streamEnded = false
					}, 3000)

					// initComponent with no state reloads the list and ends in the idle layout.
					playing = false
					initComponent()
				}

				true
			} else {
				super.shouldOverrideUrlLoading(view, url)
			}
		}

		override fun onPageFinished(view: WebView?, url: String?) {
			super.onPageFinished(view, url)

			// Matches the template page, which is loaded with TWITCH_BASE_URL as its base; the
			// progress bar is then replaced by the player.
			if (url == TWITCH_BASE_URL) {
				progressBar?.hide()
				webView?.show()
				controlsLayout?.show()

				if (afterRestore) {
					afterRestore = false
					changeVideoId()
				}
			}
		}

		override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
			super.onReceivedError(view, request, error)
			val urlString = request?.url?.toString()

			// Errors from the placeholder page loaded by setPlayerInitedState are ignored, and so
			// is any error while the flag is already set, so each error window causes one reset.
			if (urlString != "http://127.0.0.1/" && !wasErrorInTwitch) {
				// On M and later, only these three connection failures count and reset at once; on
				// earlier versions, any error sets the flag without an immediate reset.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					wasErrorInTwitch = error?.description == "net::ERR_CONNECTION_ABORTED" ||
							error?.description == "net::ERR_INTERNET_DISCONNECTED" ||
							error?.description == "net::ERR_ADDRESS_UNREACHABLE"

					if (wasErrorInTwitch) {
						initComponent()
					}
				} else wasErrorInTwitch = true
			}
		}
	}

	private val webViewOnTouchListener = object : View.OnTouchListener {
		// Returning true only for MOVE consumes drags, while taps still reach the player.
		override fun onTouch(v: View?, event: MotionEvent): Boolean {
			wasWebViewTouched = true

			handler.postDelayed({
				wasWebViewTouched = false
			}, 500)

			return event.action == MotionEvent.ACTION_MOVE
		}
	}

	/**
	 * Set in onReceivedError; initComponent clears it 2 s after showing the error toast.
	 */
	private var wasErrorInTwitch: Boolean = false

	/**
	 * Loading the placeholder page replaces the player page, which stops playback; the header is
	 * hidden and the play image and top panels are shown.
	 */
	fun setPlayerInitedState() {
		activity?.runOnUiThread {
			playing = false
			reportEventMetric("twitch_play_enabled")

			webView?.loadUrl("http://127.0.0.1/")

			webView?.hide()
			findViewById(R.id.playerHeader).hide()
			findParentViewById(R.id.playerContainer)?.hide()
			findParentViewById(gift.freecards.lol.R.id.ivPlay)?.show()
			findParentViewById(R.id.panel_top)?.show()
			findParentViewById(R.id.panelTop)?.show()
		}
	}

	/**
	 * Builds an off-screen WebView with the template at zero size and passes it to callback before
	 * the page finishes loading; callback gets null if filling or loading the template throws.
	 */
	class TwitchPreLoader(context: Context, videoId: String, callback: (WebView?) -> Unit) {
		init {
			val webView = WebView(context)

			initWebView(webView)

			try {
				val playerData = AppConfig.twitchStream.htmlData
					.replace("mWidth", "0")
					.replace("mHeight", "0")
					.replace("mVideoId", videoId)

				webView.loadDataWithBaseURL(TWITCH_BASE_URL, playerData, "text/html", "utf-8", null)

				callback(webView)
			} catch (e: Exception) {
				callback(null)
			}
		}

	}

	private fun setPlayerStartState(wv: WebView? = null, twitchPlayerBundle: Bundle? = null) {
		// Copied into a local so it is smart-cast to non-null inside the lambdas.
		val videoId = videoId
		if (videoId == null) {
			setPlayerErrorState()
		} else {
			activity?.runOnUiThread {
				reportEventMetric("twitch_play_pressed")

				// The preloaded view takes the existing WebView's id and layout params inside the
				// header and is cleared from the config so it is used once; if the header is not a
				// RelativeLayout, the existing view stays.
				if (wv != null && twitchPlayerBundle == null) {
					val header = findViewById(R.id.playerHeader)
					val relativeLayout = if (header is RelativeLayout) header else null
					val layoutParam = webView?.layoutParams
					val id = webView?.id

					if (relativeLayout != null && layoutParam != null && id != null) {
						relativeLayout.removeView(webView)
						wv.id = id
						wv.layoutParams = layoutParam
						relativeLayout.addView(wv)
						webView = wv

						initWebView(webView, webViewClient, webViewOnTouchListener)

						AppConfig.twitchStream.webView = null
					}

					webView?.show()
					controlsLayout?.show()
					findViewById(R.id.playerHeader).show()
					findParentViewById(R.id.playerContainer)?.show()
					findParentViewById(gift.freecards.lol.R.id.ivPlay)?.hide()
					findParentViewById(R.id.panelTop)?.hide()
					findParentViewById(R.id.panel_top)?.hide()

					playing = true

					// The preloaded page was built at zero size, so the injection resizes the
					// iframe and sets the channel.
					if (afterRestore) changeVideoId()
				} else if (twitchPlayerBundle != null) {
					webView?.invisible()
					controlsLayout?.invisible()
					findViewById(R.id.playerHeader).show()
					findParentViewById(R.id.playerContainer)?.show()
					findParentViewById(gift.freecards.lol.R.id.ivPlay)?.hide()
					findParentViewById(R.id.panelTop)?.hide()
					findParentViewById(R.id.panel_top)?.hide()
					progressBar?.show()

					progressBar?.hide()
					webView?.show()
					controlsLayout?.show()

					playing = true
					afterRestore = true

					webView?.restoreState(twitchPlayerBundle)
				} else {
					webView?.invisible()
					controlsLayout?.invisible()
					findViewById(R.id.playerHeader).show()
					findParentViewById(R.id.playerContainer)?.show()
					findParentViewById(gift.freecards.lol.R.id.ivPlay)?.hide()
					findParentViewById(R.id.panelTop)?.hide()
					findParentViewById(R.id.panel_top)?.hide()
					progressBar?.show()

					webView?.post {
						try {
							val htmlData = AppConfig.twitchStream.htmlData
							val height = webView?.height ?: return@post
							webView?.let {
								val playerData = htmlData
									.replace("mWidth", it.width.toString())
									.replace("mHeight", height.toString())
									.replace("mVideoId", videoId)

								webView?.loadDataWithBaseURL(TWITCH_BASE_URL, playerData, "text/html", "utf-8", null)

								playing = true
							}
						} catch (e: Exception) {
						}
					}
				}
			}
		}
	}

	/**
	 * Used when the list is empty or no videoId exists; the whole player, including the play
	 * image, is hidden.
	 */
	private fun setPlayerErrorState() {
		activity?.runOnUiThread {
			webView!!.hide()
			controlsLayout?.hide()
			findViewById(R.id.playerHeader).hide()
			findParentViewById(R.id.playerContainer)?.hide()
			findParentViewById(gift.freecards.lol.R.id.ivPlay)?.hide()
			findParentViewById(R.id.panel_top)?.show()
			findParentViewById(R.id.panelTop)?.show()
		}
	}

	override val playerName: String = "twitch"
}
