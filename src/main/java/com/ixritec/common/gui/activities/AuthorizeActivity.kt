/*
 * Signs the user in with Google, or with Facebook when AppConfig enables it, trades the resulting
 * token for a server session id, and finishes with RESULT_OK or RESULT_CANCELED for the caller.
 * Intent extras read in onCreate decide whether a screen is shown, whether the session is cleared
 * first, and whether sign-in runs without user input. onStart connects the GoogleApiClient, and
 * onConnected then either revokes access or starts a silent sign-in. Silent results and dialog
 * results both reach handleGoogleSignInResult, which leads to finishAuth. finishAuth stores the
 * session id in Preferences and finishes the activity; the token fields and the loggedIn and
 * silentSignIn flags carry state between these steps.
 */
package com.ixritec.common.gui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.util.dialogs.showCantAuthorizeDialog
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.AuthorizeResponseDto
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.createIntent
import com.ixritec.common.util.helpers.asPx
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.invisible
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.reportRequestErrorMetric
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.helpers.showIf
import com.ixritec.common.util.isNetworkAvailable
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import com.ixritec.common.util.preferences.Preferences
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import retrofit2.Response
import timber.log.Timber

/**
 * Registers itself as both the connection callback and the connection-failure listener of its own
 * GoogleApiClient, so connecting in onStart drives the whole Google flow.
 */
class AuthorizeActivity : BaseActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    companion object {
        val TAG: String = AuthorizeActivity::class.java.name
        /**
         * One request code serves the sign-in intent, connection resolution and the Play Services
         * error dialog, so all their results go through handleGoogleSignInResult in
         * onActivityResult.
         */
        private const val RC_SIGN_IN = 0
        private const val RC_AUTH = 2
        private const val EMAIL = "email"

        /**
         * "auto" is false and "hasContentView" is not set, so it defaults to true: onConnected
         * revokes Google access, then shows the signed-out panel for a manual login.
         */
        fun getLogoutIntent(): Intent {
            val intent = createIntent(AuthorizeActivity::class.java)
            intent.putExtra("startForResult", true)
            intent.putExtra("logout", true)
            intent.putExtra("auto", false)
            return intent
        }

        /**
         * With no content view, a successful silent Google sign-in goes straight to finishAuth and
         * the user sees nothing but the transparent theme.
         */
        fun getRefreshSessionIntent(): Intent {
            val intent = createIntent(AuthorizeActivity::class.java)
            intent.putExtra("hasContentView", false)
            intent.putExtra("auto", true)
            intent.putExtra("logout", false)
            return intent
        }

        /**
         * Auto login is forced off when Facebook login exists. For example, auto = true with
         * hasFacebookLogin = true puts false in the intent, so the user picks a provider.
         */
        fun getMainAuthIntent(auto: Boolean): Intent {
            val intent = createIntent(AuthorizeActivity::class.java)
            intent.putExtra("auto", auto && !AppConfig.hasFacebookLogin)
            intent.putExtra("logout", false)
            return intent
        }
    }

    private var googleIdToken: String? = null
    private var fbIdToken: String? = null
    private var googleApiClient: GoogleApiClient? = null
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Set from the "logout" extra and cleared in onConnected after the first revoke, so a
     * reconnect does not revoke again.
     */
    private var doClearSession = false
    private var hasContentView = false
    private var doAutoLogin = false
    private var fbSignInBtn: LoginButton? = null
    private var googleAccount: GoogleSignInAccount? = null
    private var loggedIn = false
    /**
     * True while a result comes from silentSignIn, so a failure there falls back to the sign-in
     * dialog instead of an error.
     */
    private var silentSignIn = false
    /**
     * Filled by an async listener started in onCreate; if finishAuth runs before it fires, null is
     * sent as syncToken.
     */
    private var fcmToken: String? = null

    /**
     * Extras are read from the activity's own intent. A missing extra gives hasContentView = true,
     * logout = false and auto = false; a null intent instead turns auto login on.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            hasContentView = getIntent().getBooleanExtra("hasContentView", true)
            doClearSession = getIntent().getBooleanExtra("logout", false)
            doAutoLogin = getIntent().getBooleanExtra("auto", false)
        } else {
            hasContentView = true
            doClearSession = false
            doAutoLogin = true
        }
        Timber.i("handle intent\nhasContentView: %s\ndoClearSession: %s\ndoAutoLogin: %s",
                hasContentView.toString(), doClearSession.toString(), doAutoLogin.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleIntent(intent)

        // Without a content view only the transparent theme is set; showSignedOutUI can still
        // inflate the layout later through initUI.
        if (hasContentView) {
            initUI()
        } else {
            setTheme(R.style.AppTheme_Transparent)
        }

        uifcs.addAll(UIFlavorConfig.authorizeUifc)

        val gsob = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        var googleApiClientId: String = AppConfig.googleApiClientId
        // Drop the first character when the id has no dash
        if (!googleApiClientId.contains("-"))
            googleApiClientId = googleApiClientId.substring(1)
        gsob.requestIdToken(googleApiClientId).requestEmail().requestId()
        try {
            googleApiClient = GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Auth.GOOGLE_SIGN_IN_API, gsob.build()).build()
        } catch (e: Exception) {
            Timber.e(e, "error while building googleApiClient")
        }

        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this, OnSuccessListener{
            Timber.i("update fcm token")
            fcmToken = it.token
        })
        // The root view exists only when the layout was inflated, so the UI flavor configs are
        // applied only in that case.
        findViewById<View>(R.id.auth_root_fl)?.apply {
            applyUifcs(this@AuthorizeActivity, this, savedInstanceState)
        }
    }

    private fun initUI() {
        setContentView(R.layout.auth)
        setTheme(R.style.AppTheme)
        // Logs out of Facebook first so the button always starts signed out and the user must log
        // in again.
        if (AppConfig.hasFacebookLogin) {
            LoginManager.getInstance().logOut()
            fbSignInBtn = LoginButton(this)
            var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 30.asPx(), 0, 30.asPx())
            params.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL
            fbSignInBtn?.setLayoutParams(params)
            findViewById<LinearLayout>(R.id.loginPanel).addView(fbSignInBtn)
            fbSignInBtn?.show()

            fbSignInBtn?.setReadPermissions(listOf(EMAIL))

            // Callback registration
            fbSignInBtn?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    handleFbSignInResult(loginResult)
                }

                override fun onCancel() {
                    // A cancelled Facebook login ends the activity with RESULT_CANCELED and the
                    // auto flag attached.
                    setCancelResult()
                    finish()
                }

                override fun onError(exception: FacebookException) {
                    Timber.e(if (isNetworkAvailable(this@AuthorizeActivity)) "Auth unknown error" else "Auth internet error")
                    showErrorDialog()
                }
            })
        }

        findViewById<SignInButton>(R.id.google_sign_in_btn).setOnClickListener { onGoogleSignInClick() }

        // In auto mode the login panel is hidden and only the progress bar shows; in manual mode
        // the progress bar is hidden.
        if (doAutoLogin) {
            findViewById<LinearLayout>(R.id.loginPanel).hide()
        } else {
            findViewById<ProgressBar>(R.id.loading_pb).hide()
        }
    }

    /**
     * Handles three cases: a result already cached is handled at once, a pending one gets a
     * callback, and a cancelled operation falls back to the interactive dialog.
     */
    private fun trySilentSignIn() {
        silentSignIn = true
        val opr = Auth.GoogleSignInApi.silentSignIn(this.googleApiClient)
        if (opr.isDone) {
            val result = opr.get()
            handleGoogleSignInResult(result)
        } else if(!opr.isCanceled) {
            opr.setResultCallback { googleSignInResult -> this.handleGoogleSignInResult(googleSignInResult) }
        } else {
            signInWithDialog()
        }
    }

    private fun signInWithDialog() {
        silentSignIn = false
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient), RC_SIGN_IN)
    }

    /**
     * Once a Google account is signed in, the same button sends the user on to finishAuth (the
     * caption then reads "continue") instead of reopening the dialog.
     */
    private fun onGoogleSignInClick() {
        Timber.i("starting google sign in with loggedIn: %s", loggedIn.toString())
        if (!loggedIn) {
            signInWithDialog()
        } else {
            finishAuth()
        }
    }

    /**
     * Connecting on every start means onConnected runs again after each return to the foreground,
     * and may repeat a silent sign-in.
     */
    override fun onStart() {
        super.onStart()
        googleConnect(false)
    }

    override fun onStop() {
        super.onStop()
        googleApiClient!!.disconnect()
    }

    /**
     * Checks for the progress bar first, because it is missing while no layout has been inflated.
     */
    private fun setLoadingPanelVisibility(visibility: Int) {
        if (findViewById<View>(R.id.loading_pb) != null) {
            findViewById<View>(R.id.loading_pb).visibility = visibility
        }
    }

    /**
     * Clearing the session wins over auto login, and it ends on the signed-out UI even in auto
     * mode.
     */
    override fun onConnected(bundle: Bundle?) {
        if (doClearSession) {
            revokeAccess()
            doClearSession = false
            showSignedOutUI()
        } else {
            if (doAutoLogin) {
                this.trySilentSignIn()
            }
        }
    }

    /**
     * Hides the spinner first; a failed resolution attempt leads to a reconnect, and an
     * unresolvable error shows the Play Services dialog.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        setLoadingPanelVisibility(View.GONE)
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, RC_SIGN_IN)
            } catch (e: IntentSender.SendIntentException) {
                googleConnect(true)
                Timber.e("GoogleAuth " + e)
            }

        } else {
            Timber.e("GoogleAuth Error: " + connectionResult.errorMessage)
            showGoogleErrorDialog(connectionResult.errorCode)
        }
    }

    /**
     * Shows the spinner only in auto mode, where the login panel stays hidden while the connection
     * is made.
     */
    private fun googleConnect(reconnect: Boolean) {
        if (doAutoLogin) {
            setLoadingPanelVisibility(View.VISIBLE)
        }
        if (reconnect) {
            googleApiClient!!.reconnect()
        } else {
            googleApiClient!!.connect()
        }
    }

    /**
     * Signs out of Google only on a fully connected client, ignores the sign-out status, and
     * always clears loggedIn.
     */
    fun logout() {
        if (!googleApiClient!!.isConnecting) {
            if (googleApiClient!!.isConnected) {
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback { status -> }
            }
        }
        if (AppConfig.hasFacebookLogin) {
            LoginManager.getInstance().logOut()
        }
        loggedIn = false
    }

    private fun revokeAccess(): Boolean {
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback { status -> }
        loggedIn = false
        return false
    }

    /**
     * A Google token takes priority over a Facebook one. For example, googleIdToken = "g" and
     * fbIdToken = "f" call Network.auth with "g". If both are null, nothing happens and the
     * activity stays open.
     */
    private fun finishAuth() {
        val isGoogleToken = googleIdToken != null
        val token = googleIdToken ?: fbIdToken
        if (token != null) {
            doAsync {
                val response: Response<AuthorizeResponseDto>? = if (isGoogleToken) Network.auth(syncToken = fcmToken, idToken = googleIdToken)
                else Network.fbAuth(idToken = token, syncToken = fcmToken)
                if (response != null && response.isSuccessful) {
                    Timber.i("logged in successed")
                    reportEventMetric("auth_success")
                    // Resets both viewed flags on IxriTecUtil, so maintenance and info messages
                    // can show again for the new session.
                    IxriTecUtil.isMaintenanceMessageViewed = false
                    IxriTecUtil.isInfoMessageViewed = false
                    // The body is assumed present on a successful response; its sessionId becomes
                    // the active session.
                    Preferences.activeSessionId.putString(response.body()!!.sessionId)
                    doOnUi { finishSuccess() }
                } else {
                    // The error body is read as a string and parsed into BaseResponse only for
                    // logging; a null response skips parsing.
                    val errorBodyResponse: BaseResponse? = response?.errorBody()?.string()?.let { parseErrorBodyAsResponseOrNull(it) }
                    Timber.e("Auth Error response: ${errorBodyResponse?.exception?.toString()}")
                    reportRequestErrorMetric("Auth Error", response)
                    // On a failed exchange the provider sessions are signed out, so a retry starts
                    // from scratch on the signed-out UI.
                    logout()
                    doOnUi {
                        showSignedOutUI()
                        showErrorDialog()
                    }
                }
            }
        }
    }

    /**
     * Inflates the layout when the activity began without one, so a transparent refresh can become
     * a visible login screen.
     */
    fun showSignedOutUI() {
        if (!hasContentView) {
            hasContentView = true
            initUI()
        }
        findViewById<LinearLayout>(R.id.loginPanel).show()
        findViewById<SignInButton>(R.id.google_sign_in_btn).show()
        fbSignInBtn?.showIf(AppConfig.hasFacebookLogin)
        findViewById<TextView>(R.id.account_name_tv).invisible()
        findViewById<ImageView>(R.id.account_iv).setImageResource(R.drawable.account_splash)
        findViewById<TextView>(R.id.auth_caption_tv).setText(R.string.authCaptionLogin)
        findViewById<TextView>(R.id.auth_caption_tv).show()
        setLoadingPanelVisibility(View.GONE)
    }

    private fun showSignedInUI() {
        val personName = googleAccount?.email
        // Appends "0" to the photo URL string; when the account has no photo this stays null.
        val personPhotoUrl = googleAccount?.photoUrl?.toString()?.plus("0")

        // Auto mode hides the buttons and caption, because finishAuth follows on its own; manual
        // mode keeps the Google button as a continue button.
        if (doAutoLogin) {
            findViewById<SignInButton>(R.id.google_sign_in_btn).hide()
            fbSignInBtn?.hide()
            findViewById<TextView>(R.id.auth_caption_tv).hide()
        } else {
            findViewById<SignInButton>(R.id.google_sign_in_btn).show()
            fbSignInBtn?.hide()
            setLoadingPanelVisibility(View.GONE)
            findViewById<TextView>(R.id.auth_caption_tv).setText(R.string.authCaptionContinue)
        }
        findViewById<TextView>(R.id.account_name_tv).show()
        findViewById<LinearLayout>(R.id.loginPanel).show()

        if (personName != null) {
            findViewById<TextView>(R.id.account_name_tv).text = personName
        }
        // In auto mode finishAuth runs after the photo load succeeds, fails or throws, or at once
        // with no photo. In manual mode it waits for the button.
        if (personPhotoUrl != null) {
            try {
                Picasso.get().load(personPhotoUrl).into(findViewById<ImageView>(R.id.account_iv), object: Callback{
                    override fun onSuccess() {
                        if (doAutoLogin) finishAuth()
                    }

                    override fun onError(e: Exception?) {
                        Timber.e(e, "error while loading image with Picasso")
                        if (doAutoLogin) finishAuth()
                    }
                })
            } catch (e: Exception) {
                Timber.e(e, "error while loading image with Picasso")
                if (doAutoLogin) finishAuth() }
        } else {
            if (doAutoLogin) finishAuth() }
    }

    private fun finishSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setCancelResult() {
        // The auto flag lets the caller tell an automatic failure from one the user chose.
        setResult(Activity.RESULT_CANCELED, Intent().putExtra("auto", doAutoLogin))
    }

    private fun showGoogleErrorDialog(errorCode: Int) {
        try {
            // Cancelling the Play Services dialog returns to the signed-out UI; a failure to show
            // it is only logged.
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN, DialogInterface.OnCancelListener { showSignedOutUI() }).show()
        } catch (e: Exception) {
            Timber.e("Unable to show google error dialog " + e)
        }

    }

    private fun showErrorDialog() {
        // Both dialog callbacks return to the signed-out UI so the user can try again.
        showCantAuthorizeDialog(this, this::showSignedOutUI, this::showSignedOutUI)
    }

    override fun onBackPressed() {
        setCancelResult()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes every result to the Facebook CallbackManager first, so its login callbacks fire;
        // Google results are then read by request code.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_SIGN_IN -> {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                handleGoogleSignInResult(result)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConnectionSuspended(cause: Int) {

    }

    /**
     * On success the Google ID token is kept and the signed-in UI is shown, or the flow goes
     * straight to finishAuth when headless. After a silent failure the dialog opens, with a logout
     * first if the status is SIGN_IN_REQUIRED. Other failures cancel in auto mode or show the
     * error dialog.
     */
    private fun handleGoogleSignInResult(result: GoogleSignInResult?) {
        Timber.w("finish handling sing in result with status: %s", result?.status?.toString())
        loggedIn = result != null && result.isSuccess
        if (loggedIn) {
            googleAccount = result!!.signInAccount
            googleIdToken = googleAccount!!.idToken
            if (hasContentView)
                showSignedInUI()
            else
                finishAuth()
        } else {
            if (silentSignIn) {
                if (result?.status?.statusCode == CommonStatusCodes.SIGN_IN_REQUIRED)
                    logout()
                signInWithDialog()
            } else if (doAutoLogin) {
                setCancelResult()
                finish()
            } else {
                Timber.e(if (isNetworkAvailable(this)) "Auth unknown error" else "Auth internet error")
                showErrorDialog()
            }
        }
    }

    private fun handleFbSignInResult(result: LoginResult?) {
        Timber.w("finish handling fb sing in result")
        // A token that has expired counts as a failed login, just like a null result.
        loggedIn = result != null  && !result.accessToken.isExpired
        if (loggedIn) {
            fbIdToken = result?.accessToken?.token
            finishAuth()
        } else {
            if (doAutoLogin) {
                setCancelResult()
                finish()
            } else {
                Timber.e(if (isNetworkAvailable(this)) "Auth unknown error" else "Auth internet error")
                showErrorDialog()
            }
        }
    }
}
