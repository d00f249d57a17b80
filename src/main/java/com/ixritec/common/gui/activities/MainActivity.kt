/*
 * Hosts the app's navigation graph inside a right-side drawer and routes callers to a chosen start
 * screen. Intents built by the companion carry an optional "to_screen" key, which onCreate copies
 * into the arguments of the first navigation to the main menu. The drawer header gets a close
 * handler, and a second child of the navigation view gets a logout handler. Fragments reach the
 * drawer and some menu items through the public helpers.
 */
package com.ixritec.common.gui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView
import com.ixritec.common.R
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.gui.util.startLogoutActivity
import com.ixritec.common.gui.util.views.RightDrawerLayout

import org.jetbrains.anko.childrenSequence

class MainActivity : BaseActivity() {

    companion object {
        /**
         * Clearing the task and starting a new one leaves this activity as the only one on the
         * back stack. With toScreen null, no extra is put at all.
         */
        fun getMainIntent(context: Context, toScreen: String? = null): Intent {
            return Intent(
                context.applicationContext,
                MainActivity::class.java
            ).apply {
                toScreen?.let {
                    putExtra("to_screen", it)
                }
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        fun getChestIntent(context: Context): Intent {
            return getMainIntent(context, "CHEST")
        }

        fun getPayoutsIntent(context: Context): Intent {
            // The payouts screen is keyed "EVENTS", not by its own name.
            return getMainIntent(context, "EVENTS")
        }

        fun getCashbackIntent(context: Context): Intent {
            return getMainIntent(context, "CASHBACK")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_layout)

        val navController = findNavController(R.id.nav_host_fragment)
        findViewById<NavigationView>(R.id.nav_view).setupWithNavController(navController)
        // Navigation to the main menu happens only on first creation; after recreation the nav
        // controller restores its own back stack, and this avoids navigating to the main menu
        // twice. The header and logout listeners are set on every creation, for the new views.
        if (savedInstanceState == null) {
            // This is null when the intent has no "to_screen" extra; it is still put into the
            // bundle, so the destination sees a null value for the key.
            val toScreen = intent.getStringExtra("to_screen")

            val extras = Bundle().apply {
                putString("to_screen", toScreen)
            }
            navController.navigate(R.id.nav_main_menu, extras)
        }

        (findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
            .childrenSequence().firstOrNull())
            ?.setOnClickListener {
                // The header's first child acts as a close control; if the header has no children,
                // no listener is set.
                closeDrawer()
            }


        (findViewById<NavigationView>(R.id.nav_view)
            .childrenSequence().toList().getOrNull(1))
            ?.setOnClickListener {
                // This is wired to the NavigationView's second direct child and is skipped when
                // fewer than two children exist. The logout is started from the base context.
                this.baseContext.startLogoutActivity()
            }
    }

    fun getCashbackMenuItem(): MenuItem {
        // Menu items are fetched by position, so these indexes (0, 3 and 4) must follow the order
        // of items in the drawer menu.
        return findViewById<NavigationView>(R.id.nav_view).menu.getItem(0)
    }

    fun getPrivacyMenuItem(): MenuItem {
        return findViewById<NavigationView>(R.id.nav_view).menu.getItem(3)
    }

    fun getUserAgreementMenuItem(): MenuItem {
        return findViewById<NavigationView>(R.id.nav_view).menu.getItem(4)
    }

    fun openDrawer() {
        findViewById<RightDrawerLayout>(R.id.drawer_layout).open()
    }

    fun closeDrawer() {
        findViewById<RightDrawerLayout>(R.id.drawer_layout).close()
    }
}
