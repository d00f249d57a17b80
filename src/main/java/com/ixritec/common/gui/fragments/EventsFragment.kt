/*
 * Lists the user's withdrawals in a paging RecyclerView and lets each row act on its withdrawal.
 * refreshData loads the first page and resets the adapter through onRefresh. The adapter's
 * load-more callback fetches further pages with the before cursor through onLoadMore. Both paths
 * end in addPage, which moves the cursor and decides whether paging continues. Row buttons read
 * ids or codes from their tags and send requests through sendRequest, which reloads the whole list
 * after a successful answer.
 */
package com.ixritec.common.gui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.BString
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.base.BaseRecyclerAdapter
import com.ixritec.common.gui.holder.EventHolder
import com.ixritec.common.gui.util.dialogs.showAttentionEventDialog
import com.ixritec.common.network.Network
import com.ixritec.common.network.Network.checkedBody
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalResponseDto
import com.ixritec.common.util.copyToBuffer
import com.ixritec.common.util.helpers.asDrawable
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.setDefaultSpannedText
import com.ixritec.common.util.helpers.showIf
import com.ixritec.common.util.models.UserProfile
import retrofit2.Response

/**
 * The user's withdrawals, newest first, paged backwards by the id of the last loaded one. Rows let
 * the user get a code (take), confirm it (activate), copy and share it.
 */
class EventsFragment : BaseFragment(R.layout.fragment_history, R.string.main_menu_payouts_title.asString()) {

    /**
     * Read from settings in initUI. onRefresh uses its minimum payout for the empty-list text.
     */
    private lateinit var userProfile: UserProfile
    /**
     * Id of the oldest loaded withdrawal, sent as the paging cursor; null when no more pages.
     */
    private var before: Int? = null
    internal val eventsAdapter = WithdrawalsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen's flavour configurators are registered in onCreate, before its view exists.
        uifcs.addAll(UIFlavorConfig.payoutsUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        userProfile = UserProfile.loadFromSettings()
        view.findViewById<RecyclerView>(R.id.history_rv).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = eventsAdapter
        }
        // Shows the progress state until the first response arrives.
        eventsAdapter.state = BaseRecyclerAdapter.AdapterState.PROGRESS
        eventsAdapter.setLoadMoreListener(object : BaseRecyclerAdapter.LoadMoreListener {
            override fun loadMore() {
                // Marks a request as running until onLoadMore clears the mark. The current cursor
                // asks for withdrawals older than the last loaded one.
                eventsAdapter.setInRequest(true)
                doAsyncAndThenUi({ Network.getWithdrawals(before) }) { onLoadMore(it) }
            }
        })
        view.findViewById<SwipeRefreshLayout>(R.id.history_srl).setOnRefreshListener { refreshData() }
        refreshData()
    }

    private fun refreshData() {
        // Swiping is disabled while the request runs and re-enabled in onRefresh, so a second
        // refresh cannot start on top of the first. Sending no cursor fetches the newest page.
        requireView().findViewById<SwipeRefreshLayout>(R.id.history_srl).isEnabled = false
        doAsyncAndThenUi({ Network.getWithdrawals() }) { onRefresh(it) }
    }

    private fun onRefresh(response: Response<WithdrawalResponseDto>?) {
        // The response can arrive after the view is destroyed; in that case it is dropped.
        val view = view ?: return
        view.findViewById<SwipeRefreshLayout>(R.id.history_srl).apply {
            isRefreshing = false
            isEnabled = true
        }
        // Null when there is no response, when the code is unsuccessful, or when the body has no
        // data.
        val items = response?.takeIf { it.isSuccessful }?.body()?.data
        if (items == null) {
            eventsAdapter.setCanRequest(false)
            eventsAdapter.state = BaseRecyclerAdapter.AdapterState.CONNECTION_FAILED
            return
        }
        eventsAdapter.state = BaseRecyclerAdapter.AdapterState.ITEMS
        // Paging is switched off and the old rows are cleared here. addPage turns paging back on
        // only when the new page's last item has an id.
        eventsAdapter.setCanRequest(false)
        eventsAdapter.clearItems()
        // An empty first page hides the list and shows the empty text in its place.
        view.findViewById<RecyclerView>(R.id.history_rv).showIf(items.isNotEmpty())
        view.findViewById<TextView>(R.id.empty_tv).apply {
            showIf(items.isEmpty())
            // The white app variant uses the dark icon.
            val resId = if (AppConfig.isWhiteApp) R.drawable.ic_empty_black else R.drawable.ic_empty
            setCompoundDrawablesWithIntrinsicBounds(resId.asDrawable(), null, null, null)
            // The empty text names the minimum payout, so it needs a numeric minimum.
            if (userProfile.minSumStr?.toDoubleOrNull() != null) {
                setDefaultSpannedText(BString.withdrawEventsEmptyString(userProfile))
            }
        }
        addPage(items)
    }

    private fun onLoadMore(response: Response<WithdrawalResponseDto>?) {
        eventsAdapter.setInRequest(false)
        val items = response?.takeIf { it.isSuccessful }?.body()?.data
        when {
            // A failed page leaves the cursor where it was.
            items == null -> eventsAdapter.loadMoreConnectionFails()
            // An empty page is the end of the list.
            items.isEmpty() -> eventsAdapter.setCanRequest(false)
            else -> addPage(items)
        }
    }

    private fun addPage(items: List<WithdrawalDto>) {
        if (items.isEmpty()) return
        eventsAdapter.addItems(items)
        // Example: a page whose last item has id 101 sets before to 101, and the next load-more
        // sends 101. A last item without an id leaves before null, which stops paging.
        before = items.last().id?.toInt()
        eventsAdapter.setCanRequest(before != null)
        // Delayed so the new rows are laid out before the adapter decides whether to load more.
        requireView().findViewById<RecyclerView>(R.id.history_rv)
            .postDelayed({ eventsAdapter.checkNeedUpdate() }, 100)
    }

    /**
     * Any successful answer changes the withdrawal on the server, so the list is reloaded.
     */
    private fun <T : BaseResponse> sendRequest(call: suspend () -> Response<T>?) = trySendRequest {
        // Runs the call off the UI thread. refreshData follows only when checkedBody yields a
        // body.
        doAsyncAndThenUi({ call() }) { response ->
            response.checkedBody(requireActivity())?.let { refreshData() }
        }
    }

    /**
     * Null when the tag is missing or is not a number. The click handlers then do nothing.
     */
    private fun withdrawalId(view: View) = (view.tag as? String)?.toLongOrNull()

    private fun shareCode(code: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, code)
            type = "text/plain"
        }
        // The chooser is given no title, so the system's default title is shown.
        startActivity(Intent.createChooser(intent, null))
    }

    /**
     * The help button explains why a withdrawal failed: its not-ready reason, else its state.
     */
    private fun showHelp(id: Long?) {
        // A null id, or a withdrawal that is no longer in the list, shows nothing.
        val item = eventsAdapter.items.firstOrNull { id != null && it.id == id } ?: return
        // getWithdrawErrorMessageString is an extension declared inside BString, hence the with
        // block. When neither text exists, no dialog opens.
        val message = item.notReadyReason?.let { with(BString) { it.getWithdrawErrorMessageString() } }
            ?: item.state?.errorString
            ?: return
        showAttentionEventDialog(message)
    }

    /**
     * Declared inner so its click handlers can reach the fragment's requests and dialogs.
     */
    internal inner class WithdrawalsAdapter : BaseRecyclerAdapter<WithdrawalDto, EventHolder>() {
        /**
         * Every row uses one layout, so there is a single view type.
         */
        override fun getViewType(position: Int) = 0

        // The row buttons carry the withdrawal id or the code in their tags, set by EventHolder.
        override fun prepareViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false)
            // Flavour styling is applied once per created row, not on every bind.
            UIFlavorConfig.eventItemUifc.forEach { it.applyFlavorUiConfig(requireActivity(), view, null) }
            // These listeners are set once per holder. They find their withdrawal through the
            // button's tag at click time, so they stay correct when the holder is rebound.
            view.findViewById<View>(R.id.get_code_btn).setOnClickListener { button ->
                withdrawalId(button)?.let { id -> sendRequest { Network.takeWithdrawalCode(id) } }
            }
            view.findViewById<View>(R.id.confirmCodeButton).setOnClickListener { button ->
                withdrawalId(button)?.let { id -> sendRequest { Network.activateWithdrawalCode(id) } }
            }
            view.findViewById<View>(R.id.copy_code_btn).setOnClickListener { button ->
                (button.tag as? String)?.let { requireContext().copyToBuffer(it, toastTextRes = R.string.main_base_code_copied_message) }
            }
            view.findViewById<View>(R.id.share_code_btn).setOnClickListener { button ->
                (button.tag as? String)?.let { shareCode(it) }
            }
            view.findViewById<View>(R.id.withdraw_help_iv).setOnClickListener { showHelp(withdrawalId(it)) }
            // The row's refresh button reloads the whole list.
            view.findViewById<View>(R.id.refresh_ibtn).setOnClickListener { refreshData() }
            return EventHolder(view)
        }

        override fun bindHolder(holder: EventHolder, position: Int) {
            val item = getItem(position)
            holder.setEventData(item)
            // A READY withdrawal is received by requesting it for its account and pay system.
            holder.itemView.findViewById<View>(R.id.receive_code_btn).setOnClickListener {
                // This listener captures the item itself, so it is set on every bind. Nothing is
                // sent when the withdrawal has no pay system.
                item.paySystem?.let { ps ->
                    sendRequest { Network.createWithdrawal(WithdrawalRequest(item.account, ps.id)) }
                }
            }
        }
    }

    companion object {
        const val TAG = "EVENTS"
    }
}
