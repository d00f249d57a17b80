/*
 * Shows a paged list of past events, with pull-to-refresh. refreshData fetches the first page off
 * the UI thread, and onRefreshHistory either replaces the list, shows the empty message or shows a
 * connection-failed state. When the adapter asks for more, the load-more listener fetches the page
 * after the `before` cursor, and onLoadMoreHistory appends it. Both paths store the next cursor
 * from the response in `before`. They stop further requests when it is null; otherwise they
 * schedule a delayed check on whether another page is needed. Swipe-to-refresh stays disabled
 * while a refresh is running and is turned on again only after a successful one.
 */
package com.ixritec.common.gui.fragments

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseFragment
import com.ixritec.common.gui.base.BaseRecyclerAdapter
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.EventDto
import com.ixritec.common.network.models.EventsResponseDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.helpers.asDrawable
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.models.UserProfile
import java.util.Date
import retrofit2.Response

class HistoryFragment : BaseFragment(R.layout.fragment_history, R.string.support_payouts_history.asString()) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds this screen's flavor-specific UI configs to the list kept by the base fragment.
        uifcs.addAll(UIFlavorConfig.historyUifc)
    }

    private var userProfile: UserProfile? = null
    /**
     * Paging cursor taken from the last response's next value; it is passed to Network.getEvents
     * when loading more pages.
     */
    private var before: Long? = null
    internal val newsAdapter = NewsAdapter()
    private val onRefreshListener = SwipeRefreshLayout.OnRefreshListener { refreshData() }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        userProfile = UserProfile.loadFromSettings()

        val context: Context = view.context
        val layoutManagerCustom = LinearLayoutManager(context)
        layoutManagerCustom.orientation = RecyclerView.VERTICAL
        view.findViewById<RecyclerView>(R.id.history_rv).layoutManager = layoutManagerCustom
        // Converts 8 dp to pixels for the gap between items; for example, a density of 2.0 gives
        // 16 px.
        view.findViewById<RecyclerView>(R.id.history_rv).addItemDecoration(VerticalSpaceItemDecoration((8 * view.resources.displayMetrics.density).toInt()))
        view.findViewById<RecyclerView>(R.id.history_rv).adapter = newsAdapter
        newsAdapter.state = BaseRecyclerAdapter.AdapterState.PROGRESS
        newsAdapter.setCanRequest(true)
        newsAdapter.setLoadMoreListener(object : BaseRecyclerAdapter.LoadMoreListener {
            override fun loadMore() {
                // The in-request flag is cleared again in onLoadMoreHistory, whether the call
                // succeeds or fails.
                newsAdapter.setInRequest(true)
                doAsync {
                    val requestResult = Network.getEvents(before)
                    doOnUi { onLoadMoreHistory(requestResult) }
                }
            }
        })

        view.findViewById<SwipeRefreshLayout>(R.id.history_srl).setOnRefreshListener(onRefreshListener)
        // Swiping stays off until the first refresh succeeds.
        view.findViewById<SwipeRefreshLayout>(R.id.history_srl).isEnabled = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in initUI's caller because refreshData dereferences view, which
        // exists only once the view has been created.
        refreshData()
    }

    fun onLoadMoreHistory(eventsResponseDto: Response<EventsResponseDto>?) {
        if (eventsResponseDto != null && eventsResponseDto.isSuccessful) {
            newsAdapter.setInRequest(false)
            // A null or empty page ends paging and leaves the cursor unchanged.
            if (eventsResponseDto.body()!!.getData() == null || eventsResponseDto.body()!!.getData()!!.isEmpty()) {
                newsAdapter.setCanRequest(false)
            } else {
                newsAdapter.addItems(eventsResponseDto.body()!!.getData()!!)
                before = eventsResponseDto.body()!!.getNext()
                if (before == null) {
                    newsAdapter.setCanRequest(false)
                } else {
                    checkNeedLoadMore()
                }
            }
        } else {
            newsAdapter.setInRequest(false)
            // On failure the adapter is told the connection failed, and canRequest is left as it
            // was.
            newsAdapter.loadMoreConnectionFails()
        }
    }

    internal fun onRefreshHistory(eventsResponseDto: Response<EventsResponseDto>?) {
        if (eventsResponseDto != null && eventsResponseDto.isSuccessful) {
            newsAdapter.setCanRequest(true)
            view!!.findViewById<SwipeRefreshLayout>(R.id.history_srl).isRefreshing = false
            view!!.findViewById<SwipeRefreshLayout>(R.id.history_srl).isEnabled = true
            newsAdapter.state = BaseRecyclerAdapter.AdapterState.ITEMS
            // The empty message appears only when the page is empty and the adapter holds no
            // items; otherwise the old items are replaced by the new page.
            if (eventsResponseDto.body()!!.getData()!!.isEmpty() && newsAdapter.getRealItemCount() == 0) {
                view!!.findViewById<TextView>(R.id.empty_tv).show()
                // Picks the empty-state icon that matches the white app variant.
                val resId = if (AppConfig.isWhiteApp) R.drawable.ic_empty_black else R.drawable.ic_empty
                view!!.findViewById<TextView>(R.id.empty_tv).setCompoundDrawablesWithIntrinsicBounds(resId.asDrawable(), null, null, null)
                view!!.findViewById<RecyclerView>(R.id.history_rv).hide()
            } else {
                view!!.findViewById<TextView>(R.id.empty_tv).hide()
                view!!.findViewById<RecyclerView>(R.id.history_rv).show()
                newsAdapter.clearItems()
                newsAdapter.addItems(eventsResponseDto.body()!!.getData()!!)
                before = eventsResponseDto.body()!!.getNext()
                if (before == null) {
                    newsAdapter.setCanRequest(false)
                } else {
                    checkNeedLoadMore()
                }
            }
        } else {
            // On failure, loading more and swiping are both turned off, and the adapter shows its
            // connection-failed state.
            newsAdapter.setCanRequest(false)
            view!!.findViewById<SwipeRefreshLayout>(R.id.history_srl).isRefreshing = false
            view!!.findViewById<SwipeRefreshLayout>(R.id.history_srl).isEnabled = false
            newsAdapter.state = BaseRecyclerAdapter.AdapterState.CONNECTION_FAILED
        }
    }

    private fun checkNeedLoadMore() {
        // Defers the adapter's check by 100 ms on the list's message queue, so it runs after the
        // current UI work that added the items.
        view!!.findViewById<RecyclerView>(R.id.history_rv).postDelayed({ newsAdapter.checkNeedUpdate() }, 100)
    }

    private fun refreshData() {
        // Turned off before the request; only a successful onRefreshHistory turns it back on.
        view!!.findViewById<SwipeRefreshLayout>(R.id.history_srl).isEnabled = false
        doAsync {
            // A null cursor asks for the first page; the result is handed to onRefreshHistory on
            // the UI thread.
            val eventsResponse = Network.getEvents(null)
            doOnUi { onRefreshHistory(eventsResponse) }
        }
    }

    internal inner class NewsAdapter : BaseRecyclerAdapter<EventDto, EventViewHolder>() {
        override fun getViewType(position: Int): Int {
            // Every row uses the same layout, so a single view type is enough.
            return 0
        }

        protected override fun prepareViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            // Inflated without a parent, then each flavor item config is applied to the new row;
            // requireActivity means rows must be created only while the fragment is attached.
            return EventViewHolder(View.inflate(parent.context, R.layout.item_history, null).apply {
                UIFlavorConfig.historyItemUifc.forEach {
                    it.applyFlavorUiConfig(requireActivity(), this, null)
                }
            })
        }

        protected override fun bindHolder(holder: EventViewHolder, position: Int) {
            holder.data = getItem(position)
        }
    }

    internal inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val messageTextView: TextView
        private val dateTextView: TextView
        private val countTextView: TextView
        var data: EventDto? = null
            set(value) {
                field = value
                // Setting null throws, so bindHolder depends on getItem returning an event for
                // every position.
                messageTextView.text = value!!.message
                // createTime is read as epoch milliseconds by Date(long).
                dateTextView.text = IxriTecUtil.DATE_FORMAT.format(Date(value.createTime))
                countTextView.text = "(" + value.count + ")"
                // Counts below 2 are hidden; for example, 1 gives an empty text and 3 gives "(3)".
                if (value.count < 2) {
                    countTextView.text = ""
                } else {
                    countTextView.text = "(" + value.count + ")"
                }
            }

        init {
            messageTextView = itemView.findViewById(R.id.message_text_view)
            dateTextView = itemView.findViewById(R.id.date_text_view)
            countTextView = itemView.findViewById(R.id.count_text_view)
        }
    }

    private class VerticalSpaceItemDecoration(private val verticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect,
                                    view: View,
                                    parent: RecyclerView,
                                    state: RecyclerView.State) {
            // Only the bottom offset is set, so every item, including the last, gets the gap below
            // it.
            outRect.bottom = verticalSpaceHeight
        }
    }

    companion object {
        const val TAG = "HISTORY"
    }
}
