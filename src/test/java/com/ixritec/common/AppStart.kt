/*
 * Walks the app in one Robolectric test and saves PNGs of screens along the way into
 * target/screens. AppFlow drives the activities. entered prints each activity as it is created,
 * and leaving, set to save, captures every finished activity in its last state before it is
 * destroyed.
 */
package com.ixritec.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import com.ixritec.common.gui.activities.FragmentActivity
import com.ixritec.common.gui.activities.MainActivity
import com.ixritec.common.gui.activities.OnboardingActivity
import com.ixritec.common.gui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.OfferwallActivity
import java.io.File

/**
 * The app's start: from SplashActivity through onboarding, sign-in and the agreement to the main
 * screen, then on to Cybersport and a task tile's offerwall.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val dir = File("target/screens").apply { mkdirs() }
    /**
     * Files are numbered in the order taken, so shot 3 of an OnboardingActivity becomes
     * "03-OnboardingActivity.png" and the files sort in route order.
     */
    private var shots = 0

    private fun save(a: Activity) {
        val view = a.window.decorView
        // An activity with nothing in its content frame is skipped, so no blank image is written
        // and no number is used up.
        if ((view.findViewById<ViewGroup>(android.R.id.content)?.childCount ?: 0) == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir, "%02d-%s.png".format(++shots, a.javaClass.simpleName)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun start() {
        val flow = AppFlow()
        flow.entered = { println("screen: ${it.javaClass.name}") }
        flow.leaving = ::save
        flow.start(SplashActivity::class.java)
        // Only the first three onboarding pages are saved here; this loop taps past the fourth
        // without saving it.
        repeat(4) { val page = flow.reach<OnboardingActivity>(); if (it < 3) save(page); flow.nextPage() }
        val main = flow.acceptToMain()
        save(main)

        SignedIn.clickItem(main.findViewById(R.id.nav_cybersport))
        // Finishing the Cybersport screen lets the flow destroy it, which saves it through
        // leaving, and then resume MainActivity.
        flow.reach<FragmentActivity> { it.findViewById<View>(R.id.cybersport_start_state_sv)?.visibility == View.VISIBLE }.finish()
        flow.reach<MainActivity>().findViewById<View>(R.id.nav_offers).performClick()
        save(flow.reach<FragmentActivity> { it.findViewById<View>(R.id.first_task_cl)?.run { visibility == View.VISIBLE && isEnabled } == true })
        flow.click(R.id.first_task_cl)
        save(flow.reach<OfferwallActivity>())
    }
}
