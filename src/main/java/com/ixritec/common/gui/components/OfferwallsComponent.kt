/*
 * Shows a dialog that lists offerwall providers and opens the one the user picks. setProviders
 * must run before showOfferWallChooseDialog because providers is lateinit. The dialog is built
 * once on first show and reused, and its click listener and rows are replaced on every show.
 * Whether it was open is saved in the bundle; attach reads that back into a pending flag, and the
 * next update reopens the dialog with the new providers.
 */
package com.ixritec.common.gui.components

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.ixritec.common.R
import com.ixritec.common.gui.adapters.OfferwallAdapter
import com.ixritec.common.gui.base.BaseComponent
import com.ixritec.common.gui.util.OffersDialog
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.asString

import timber.log.Timber

import me.gld4.offerwalls.common.base.OfferProviderBaseController

class OfferwallsComponent : BaseComponent() {

    /**
     * True only between a restore from a state where the dialog was open and the next
     * showOfferWallChooseDialog.
     */
    private var requireShowDialogAfterChange = false

    private lateinit var providers: List<OfferProviderBaseController>

    private var activity: Activity? = null
    private lateinit var offersDialog: OffersDialog
    private val context: Context
        get() = activity!!
    /**
     * Checks initialization first so reading it before any show returns false instead of throwing.
     */
    val isShowing
        get() = this::offersDialog.isInitialized && offersDialog.isShowing


    override fun attach(activity: Activity, view: View, savedInstanceState: Bundle?) {
        this.activity = activity
        savedInstanceState?.let {
            requireShowDialogAfterChange = savedInstanceState.getBoolean("offerwallDialogShowing", false)
        }
    }

    override fun detach() {
        this.activity = null
        if (isShowing) {
            offersDialog.dismiss()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // Read back in attach so update can reopen the dialog after recreation.
        bundle.putBoolean("offerwallDialogShowing", isShowing)
        super.onSaveInstanceState(bundle)
    }

    fun update(providers: List<OfferProviderBaseController>){
        Timber.d("start updating dialog")
        // Otherwise the providers are not stored at all.
        if (isShowing || requireShowDialogAfterChange) {
            setProviders(providers)
            // Posted to the UI thread whatever thread calls update; skipped when detached;
            // sendEvent false keeps a refresh from reporting a metric.
            activity?.run { runOnUiThread { showOfferWallChooseDialog(false) } }
        }
    }

    private fun showOfferWall(offersProvider: OfferProviderBaseController) {
        // A provider intent is launched directly, otherwise the provider shows its own wall; the
        // metric name carries the provider name, with an _error suffix when it is not initialized.
        val intent = offersProvider.getOfferWallIntent(activity)
        if (offersProvider.isInitialized) {
            if (intent != null)
                context.startActivity(intent)
            else
                offersProvider.showOfferWall(activity!!)
            ("show_offers_" + offersProvider.name).reportEventMetric()
        } else {
            ("show_offers_" + offersProvider.name + "_error").reportEventMetric()
            context.toast(R.string.main_event_offers_not_ready_message)
        }
    }

    fun setProviders(providers: List<OfferProviderBaseController>) {
        this.providers = providers
        Timber.d("finish setting providers:\n${providers.map { it.prettyName }}")
    }

    fun showOfferWallChooseDialog(sendEvent: Boolean = true) {
        Timber.d("start showing dialog with ${providers.size} providers")
        // The listener captures this list, so a later setProviders does not change what a clicked
        // position refers to.
        val providers = this.providers
        val providersData = mutableListOf<OfferwallAdapter.OfferwallData>()
        // Row i describes providers[i], which lets the clicked index select the provider.
        for (i in 0 until providers.size)
            providersData.add(OfferwallAdapter.OfferwallData(providers[i].prettyName, providers[i].isOfferwallAvailable))

        if (!this::offersDialog.isInitialized)
            // Uses the activity attached at first show; later shows reuse this dialog.
            offersDialog = OffersDialog.Builder()
                    .setTitle(R.string.choose_offer_wall.asString())
                    .canceledOnTouchOutside(true)
                    .build(context)

        offersDialog.setOnItemClickListener(object : OffersDialog.OnItemClickListener {
            override fun onClick(which: Int) {
                // An out-of-range index or an unavailable provider shows the loading error
                // instead.
                if (which < providers.size && providers[which].isOfferwallAvailable)
                    showOfferWall(providers[which])
                else
                    Toast.makeText(context, R.string.offers_loading_error, Toast.LENGTH_LONG).show()
                offersDialog.dismiss()
            }
        })
        offersDialog.setData(providersData)
        offersDialog.show()
        // Clears the pending restore so update stops reopening the dialog unless it is visible.
        requireShowDialogAfterChange = false
        if (sendEvent) "show_offerwalls".reportEventMetric()
    }
}
