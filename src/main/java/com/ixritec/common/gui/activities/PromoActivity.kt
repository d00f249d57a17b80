/*
 * Shows a promotional offer screen built from intent extras and sends the user to the offer's web
 * address when they accept it. getPromoOfferIntent packs OfferData fields under string keys, and
 * onCreate reads them back with the same keys, so both sides must change together. When the start
 * button is pressed, the tracking id is saved to user preferences. The URL is then either opened
 * as given or first resolved through Network.getDirectLink.
 */
package com.ixritec.common.gui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.ixritec.common.R
import com.ixritec.common.gui.base.BaseActivity
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.OfferData
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.toast
import com.squareup.picasso.Picasso

import timber.log.Timber

class PromoActivity : BaseActivity() {

    companion object {
        fun getPromoOfferIntent(context: Context?, data: OfferData): Intent {
            val intent = Intent(context, PromoActivity::class.java)

            // FLAG_ACTIVITY_NO_HISTORY keeps this screen off the back stack once the user leaves
            // it, for example for the browser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("title", data.title)
            intent.putExtra("description", data.description)
            intent.putExtra("disclaimer", data.disclaimer)
            intent.putExtra("payment", data.paymentText)
            intent.putExtra("url", data.url)
            intent.putExtra("iconUrl", data.iconUrl)
            intent.putExtra("directLink", data.directLink)
            intent.putExtra("trackingId", data.trackingId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title")
        // A value of -1 marks a missing tracking id, and the click handler stores -1 in that case.
        val trackingId = intent.getIntExtra("trackingId", -1)
        val description = intent.getStringExtra("description")
        val disclaimer = intent.getStringExtra("disclaimer")
        val payment = intent.getStringExtra("payment")
        val url = intent.getStringExtra("url")
        val iconUrl = intent.getStringExtra("iconUrl")
        // Defaults to true, so an intent without this extra opens the URL exactly as given.
        val directLink = intent.getBooleanExtra("directLink", true)
        setContentView(R.layout.promo_offer)

        findViewById<TextView>(R.id.title_tv).text = title
        findViewById<TextView>(R.id.description).text = description
        findViewById<TextView>(R.id.disclaimer).text = disclaimer
        findViewById<TextView>(R.id.award).text = payment

        // If Picasso throws, the error is logged and the logo stays empty rather than closing the
        // screen.
        try {
            Picasso.get().load(iconUrl).into(findViewById<ImageView>(R.id.logo))
        } catch (e: Exception) {
            Timber.e(e, "error while loading image with Picasso")
        }

        findViewById<ImageButton>(R.id.cancelBtn).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.startOffer).setOnClickListener {
            Timber.i("click offer $url")
            if (trackingId != -1) {
                UserPreferences.promoOfferTrackingId.putInt(trackingId)
            } else {
                UserPreferences.promoOfferTrackingId.putInt(-1)
            }
            // When directLink is false, the URL is resolved in doAsync and the result is handled
            // in doOnUi. A null result closes the screen without opening anything.
            if (!directLink) {
                doAsync {
                    val directUrl = Network.getDirectLink(url!!)
                    doOnUi {
                        if (directUrl != null) {
                            openUrl(directUrl)
                        } else {
                            finish()
                        }
                    }
                }
            } else {
                openUrl(url!!)
            }
        }
    }

    /**
     * Reports the click metric, finishes this activity and then starts an ACTION_VIEW intent for
     * the URL. If any step throws, the error is logged and a generic error toast is shown.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
            reportEventMetric("promo_offer_click")
            finish()
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e(e, "error while opening url")
            toast(R.string.main_internal_error_message)
        }
    }
}
