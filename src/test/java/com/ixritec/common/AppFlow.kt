package com.ixritec.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.auth.api.Auth
import com.ixritec.common.gui.activities.AgreementActivity
import com.ixritec.common.gui.activities.InviteCodeActivity
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.gui.fragments.MainMenuFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.GoogleSignInActivity
import java.time.Duration

/**
 * Runs the app's activities as Android would: each started one is created on top of its caller,
 * a finished one is destroyed and its result goes back to the caller. Signs in to Google as a new
 * account of its own.
 */
class AppFlow(val email: String = "user${System.nanoTime()}@example.com") {
    /**
     * One activity on the stack. caller and request are kept to hand back a result, and a code
     * below 0 means none was asked for. resumed tracks pause and resume so neither is sent twice.
     */
    private class Screen(val controller: ActivityController<out Activity>, val caller: Activity?, val request: Intent, val code: Int) {
        var resumed = true
    }

    private val stack = mutableListOf<Screen>()
    val top: Activity? get() = stack.lastOrNull()?.controller?.get()
    /** The names of the activities created, in order. */
    val seen = mutableListOf<String>()
    /** Called with each activity created, and with each finished one (in its last state) before it is destroyed. */
    var entered: (Activity) -> Unit = {}
    var leaving: (Activity) -> Unit = {}

    init {
        // Touched first so the server is in place before any screen sends a request.
        StandInServer.server
        // Signs out first, so the app starts with no Google account signed in.
        Auth.GoogleSignInApi.signOut(null)
    }

    /** Starts the app's process (its manifest's providers) and opens [cls]. */
    fun start(cls: Class<out Activity>): AppFlow = apply {
        SignedIn.startProviders()
        open(Intent(RuntimeEnvironment.getApplication(), cls), null, -1)
    }

    /** Runs the app, following the activities, until [done] holds (at most 30 s). */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Stops only on a pass where nothing was opened or closed, so a condition that holds
            // mid-transition waits another round.
            if (!step() && done()) return
            // Fails with IllegalStateException, naming the activity on top.
            check(System.currentTimeMillis() < end) { "timed out on $top" }
            Thread.sleep(10)
        }
    }

    /** Runs the app until the top activity is a [T] for which [done] holds. */
    inline fun <reified T : Activity> reach(crossinline done: (T) -> Boolean = { true }): T {
        until { (top as? T)?.let(done) == true }
        return top as T
    }

    /**
     * The root defaults to the top activity's window. An id missing there fails with a
     * NullPointerException.
     */
    fun click(id: Int, root: View = top!!.window.decorView) = root.findViewById<View>(id).performClick()

    /** Taps "next" on the onboarding page shown. */
    fun nextPage() {
        val pager = top!!.findViewById<ViewPager2>(R.id.onboarding_vp)
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The page shown is the
        // holder at currentItem.
        click(R.id.onb_next_btn, (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView)
    }

    /** A new user's way from sign-in to the main screen: no invite code, the agreement accepted. */
    fun acceptToMain(): MainActivity {
        reach<InviteCodeActivity>()
        click(R.id.refCodeCancelBtn)
        reach<AgreementActivity>().findViewById<CheckBox>(R.id.checkbox_agreement).isChecked = true
        click(R.id.button_agree)
        return reachMain()
    }

    /** The main screen with its main menu fragment drawn from the profile. */
    fun reachMain(): MainActivity = reach { main ->
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        (host?.childFragmentManager?.primaryNavigationFragment as? MainMenuFragment)?.view?.findViewById<TextView>(R.id.balance_tv)?.text?.isNotEmpty() == true
    }

    private fun open(intent: Intent, caller: Activity?, code: Int) {
        // Every sign-in in this flow uses the flow's own email, so each flow is a separate
        // account.
        if (intent.component?.className == GoogleSignInActivity::class.java.name) intent.putExtra(GoogleSignInActivity.EXTRA_EMAIL, email)
        // A CLEAR_TASK start only marks the screens below as finishing. step destroys them once
        // the new activity is on top.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.controller.get().finish() }
        // The screen below is only paused, and only if it isn't already.
        stack.lastOrNull()?.takeIf { it.resumed }?.let { it.controller.pause(); it.resumed = false }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the new activity through create, start and resume.
        stack += Screen(Robolectric.buildActivity(cls, intent).setup(), caller, intent, code)
        seen += cls.simpleName
        entered(top!!)
    }

    /** Opens the next started activity or closes a finished one; false when there was none. */
    private fun step(): Boolean {
        val last = stack.lastOrNull()?.controller?.get() ?: return false
        // Reading a started intent consumes it. Starts are handled before finishes, so an activity
        // that starts another and then finishes opens the new one first.
        val started = shadowOf(last).nextStartedActivityForResult
        if (started != null) {
            open(started.intent, last, started.requestCode)
            return true
        }
        // The highest finishing screen, not only the top one, so screens finished under a
        // CLEAR_TASK start close one per step.
        val done = stack.lastOrNull { it.controller.get().isFinishing } ?: return false
        val activity = done.controller.get()
        leaving(activity)
        stack -= done
        (if (done.resumed) done.controller.pause() else done.controller).stop().destroy()
        val caller = done.caller
        // A result is returned only for a start with a request code, and only to a caller that is
        // not finishing.
        if (done.code >= 0 && caller != null && !caller.isFinishing) {
            shadowOf(caller).receiveResult(done.request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        }
        // The screen now on top is resumed only if it had been paused.
        stack.lastOrNull()?.takeIf { !it.resumed }?.let { it.controller.resume(); it.resumed = true }
        return true
    }
}
