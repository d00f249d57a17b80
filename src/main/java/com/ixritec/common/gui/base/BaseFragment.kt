/*
 * Base fragment that inflates a given layout and ties a list of components to the fragment
 * lifecycle: subclasses set up the UI in initUI, then the components are attached, saved with
 * instance state and detached in onDestroy. Action bar setup and the registered flavor
 * configurables run in onActivityCreated. Coroutine helpers run work on the IO dispatcher in the
 * view lifecycle scope and hand results to the Main dispatcher.
 */
package com.ixritec.common.gui.base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixritec.common.R
import com.ixritec.common.config.uifc.IUiFlavorConfigurable
import com.ixritec.common.gui.util.dialogs.checkedShowNoConnectionDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import timber.log.Timber

abstract class BaseFragment protected constructor(
    @LayoutRes private val layoutId: Int,
    private val titleText: String?
) : Fragment() {

    /**
     * Only components added before attachComponents runs in onViewCreated get attached. Every
     * component in the list is still saved and detached.
     */
    protected val components = mutableListOf<BaseComponent>()
    protected val uifcs = mutableListOf<IUiFlavorConfigurable>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false leaves adding the returned view to the container to the fragment manager.
        return inflater.inflate(layoutId, container, /*attachToRoot*/ false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUI runs first so subclasses can fill components before they are attached.
        initUI(view, savedInstanceState)
        attachComponents(requireActivity(), view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Components write into outState before the base class saves its own state.
        saveComponentsData(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * When the dialog helper returns null, the action runs at once. Otherwise the dialog's retry
     * calls this method again, and dismissing it pops the back stack.
     */
    fun trySendRequest(action: () -> Unit) {
        checkedShowNoConnectionDialog(
            action = { trySendRequest(action) },
            dismiss = { popFragment() }
        )
            ?: action.invoke()
    }

    abstract fun initUI(view: View, savedInstanceState: Bundle?)

    open fun configureActionBar(actionBar: ActionBar) {
        // A non-null title shows the action bar with an up button. A null title disables the up
        // button and hides the bar.
        titleText?.let {
            actionBar.title = it
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setShowHideAnimationEnabled(false)
            actionBar.show()
        } ?: actionBar.run {
            setDisplayHomeAsUpEnabled(false)
            setShowHideAnimationEnabled(false)
            hide()
        }
    }

    open fun addUifc(uifc: IUiFlavorConfigurable) {
        uifcs.add(uifc)
    }

    open fun applyUifcs(
        activity: Activity,
        view: View,
        savedInstanceState: Bundle?
    ) {
        uifcs.forEach {
            it.applyFlavorUiConfig(
                activity,
                view,
                savedInstanceState
            )
        }
    }

    open fun attachComponents(activity: Activity, v: View, savedInstanceState: Bundle?) {
        components.forEach { it.attach(activity, v, savedInstanceState) }
    }

    open fun saveComponentsData(outState: Bundle) {
        components.forEach { it.onSaveInstanceState(outState) }
    }

    open fun detachComponents() {
        components.forEach { it.detach() }
    }

    fun navBundle(id: Int): Bundle {
        // Unknown ids give a null tag. For example, nav_faq and nav_privacy both map to the same
        // support tag as nav_support.
        val tag = when (id) {
            R.id.nav_offers -> "OFFERWALLS"
            R.id.nav_cashback -> "CASHBACK"
            R.id.nav_invite -> "BONUS_CODE"
            R.id.nav_enter_code -> "ENTER_BONUS_CODE"
            R.id.nav_account -> "ACCOUNT_FRAGMENT"
            R.id.nav_payouts -> "EVENTS"
            R.id.nav_cybersport -> "CYBERSPORT"
            R.id.nav_chest -> "CHEST"
            R.id.nav_support,
            R.id.nav_faq,
            R.id.nav_privacy -> "SUPPORT"
            else -> null
        }

        return Bundle().apply {
            // A null tag is still stored under "TAG" as null.
            putString("TAG", tag)
        }
    }

    protected fun popFragment() {
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onDestroy() {
        super.onDestroy()
        detachComponents()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The host activity is cast to AppCompatActivity, so the fragment assumes an
        // AppCompatActivity host.
        super.onActivityCreated(savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.let {
            configureActionBar(it)
        }

        // Flavor configurables are applied only when the fragment has a view.
        view?.let {
            applyUifcs(activity as AppCompatActivity, it, savedInstanceState)
        }
    }

    fun <P> doAsyncAndThenUi(
        doOnAsyncBlock: suspend CoroutineScope.() -> P,
        doOnUiBlock: suspend CoroutineScope.(P) -> Unit
    ) {
        // doOnUi is called from inside the IO coroutine once the async block returns, and it
        // receives that block's result.
        doAsync {
            val res = doOnAsyncBlock()
            doOnUi { doOnUiBlock.invoke(this, res) }
        }
    }

    fun <P> doAsync(doOnAsyncBlock: suspend CoroutineScope.() -> P) {
        try {
            // Accessing viewLifecycleOwner throws when there is no view. That exception is caught
            // here and logged, so the block does not run.
            coroutineWork(doOnAsyncBlock, viewLifecycleOwner.lifecycleScope, Dispatchers.IO)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun <P> doOnUi(doOnUiBlock: suspend CoroutineScope.() -> P) {
        try {
            // When visible, the block is launched on Main immediately. Otherwise it waits until
            // the view lifecycle is resumed and then launches.
            if (isVisible)
                coroutineWork(doOnUiBlock, viewLifecycleOwner.lifecycleScope, Dispatchers.Main)
            else {
                // not visible yet: wait until the view lifecycle is resumed
                viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    coroutineWork(
                        doOnUiBlock,
                        viewLifecycleOwner.lifecycleScope,
                        Dispatchers.Main
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun <P> coroutineWork(
        doOnAsyncBlock: suspend CoroutineScope.() -> P,
        coroutineScope: CoroutineScope,
        context: CoroutineContext
    ) {
        try {
            // The job belongs to the given scope, so cancelling the view lifecycle scope cancels
            // it. withContext only switches the dispatcher the block runs on.
            coroutineScope.launch {
                withContext(context) {
                    doOnAsyncBlock()
                }
            }

        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
