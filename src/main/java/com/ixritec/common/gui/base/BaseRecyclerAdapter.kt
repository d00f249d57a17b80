/*
 * A base RecyclerView adapter keeps a list of models and shows either those items or one
 * placeholder row for progress, connection failure or an empty list, chosen by state. While more
 * items can be requested, an extra trailing row at index items.size shows a spinner or a retry
 * view. Scrolling near the end calls the load-more listener once, and only setInRequest(false)
 * allows the next call. Subclasses supply the view types, holders and binding, and updateTo
 * reconciles a new list by equals through removals, then additions, then moves.
 */
package com.ixritec.common.gui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.R
import com.ixritec.common.config.AppConfig
import com.ixritec.common.gui.holder.ProgressItemHolder
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asDrawable
import com.ixritec.common.util.tint
import kotlin.math.abs

abstract class BaseRecyclerAdapter<M, VH : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any state other than ITEMS makes getItemCount return 1 and every view type the state's own,
     * so the whole list is redrawn.
     */
    var state = AdapterState.ITEMS
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * When true, the spinner row is counted; setCanRequest notifies its insertion or removal at
     * items.size.
     */
    private var canRequest: Boolean = false

    /**
     * Set to true just before loadMore and cleared only through setInRequest, so a scroll cannot
     * fire a second request while one is running.
     */
    private var inRequest: Boolean = false

    private var loadMoreListener: LoadMoreListener? = null

    private var attachedRecycler: RecyclerView? = null

    /**
     * Chooses whether the spinner row binds as progress or as the retry view.
     */
    private var loadMoreConnectionFailed: Boolean = false

    private var progressVisibility = View.VISIBLE

    /**
     * When true, position items.size goes to getViewType instead of becoming the spinner type,
     * though the row is still counted.
     */
    private var canInline = false

    var items: ArrayList<M> = ArrayList()

    fun setProgressViewVisibility(visibility: Int) {
        this.progressVisibility = visibility
    }


    fun setCanInline(canInline: Boolean) {
        this.canInline = canInline
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        }

        // Any vertical movement re-checks the load-more threshold, while purely horizontal scrolls
        // are ignored.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (abs(dy) > 0) {
                checkNeedUpdate()
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept for checkNeedUpdate, which reads its layout manager.
        attachedRecycler = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    protected fun getPosition(data: M): Int {
        return items.indexOf(data)
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItem(data: M) {
        items.add(items.size, data)
        notifyItemInserted(items.size - 1)
    }

    fun addItems(newData: List<M>) {
        items.addAll(newData)
        // The start index is computed after addAll, so with 5 items and 3 new ones the size
        // becomes 8 and the range starts at 5 with a count of 3.
        notifyItemRangeInserted(items.size - newData.size, newData.size)
    }

    fun addItems(index: Int, newData: List<M>) {
        items.addAll(index, newData)
        notifyItemRangeInserted(index, newData.size)
    }

    fun getItem(position: Int): M {
        return items[position]
    }


    private fun removeItem(position: Int): M {
        val model = items.removeAt(position)
        notifyItemRemoved(position)
        return model
    }

    fun addItem(position: Int, model: M) {
        items.add(position, model)
        notifyItemInserted(position)
    }

    private fun moveItem(fromPosition: Int, toPosition: Int) {
        val model = items.removeAt(fromPosition)
        items.add(toPosition, model)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun updateItem(position: Int, newItem: M) {
        items[position] = newItem
        notifyItemChanged(position)
    }

    /**
     * Matching uses equals, so an equal but newer instance replaces only the first match, and
     * nothing happens if there is no match.
     */
    fun updateItem(newItem: M) {
        for (i in 0 until items.size) {
            if (items[i] != null && items[i] == newItem) {
                items[i] = newItem
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * The steps run in a fixed order. For example, items [A,B,C] and models [C,A] become [A,C]
     * after B is removed, need no additions, and then A moves from 0 to 1, giving [C,A].
     */
    fun updateTo(models: List<M>) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models)
        applyAndAnimateChanges(models)
    }

    private fun applyAndAnimateRemovals(newModels: List<M>) {
        // Walking backwards keeps the lower indices valid after each removeAt.
        var i = items.size - 1
        while (i >= 0) {
            val model = items[i]
            if (!newModels.contains(model)) {
                removeItem(i)
            }
            i--
        }
    }


    private fun applyAndAnimateAdditions(newModels: List<M>) {
        var i = 0
        val count = newModels.size
        while (i < count) {
            val model = newModels[i]
            if (!items.contains(model)) {
                addItem(i, model)
            }
            i++
        }
    }

    private fun applyAndAnimateChanges(newModels: List<M>) {
        // Each model still in the list is moved to its index in the new list, working from the
        // end.
        var i = newModels.size - 1
        while (i >= 0) {
            val model = newModels[i]
            val fromPosition = items.indexOf(model)
            if (fromPosition >= 0 && fromPosition != i) {
                moveItem(fromPosition, i)
            }
            i--
        }
    }

    fun loadMoreConnectionRestore() {
        loadMoreConnectionFailed = false
        // notifyItemChanged(items.size) rebinds the spinner row, which exists only while
        // canRequest is true.
        if (canRequest) {
            notifyItemChanged(items.size)
        }
    }

    fun loadMoreConnectionFails() {
        loadMoreConnectionFailed = true
        if (canRequest) {
            notifyItemChanged(items.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // In a placeholder state, every holder comes from getHolderByMode, whatever the viewType.
        return if (state != AdapterState.ITEMS) {
            getHolderByMode(parent, state)
        } else if (viewType == SPINNER_VIEW_TYPE) {

            val holder = ProgressItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.progressbar_item, parent, false)
            )

            // Visibility is fixed when the holder is created, so a later setProgressViewVisibility
            // affects only holders created afterwards.
            holder.itemView.visibility = progressVisibility

            holder.retryLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A retry clears the failure flag, rebinds the spinner, and then re-checks the
                    // scroll position so that a new request can start.
                    loadMoreConnectionRestore()
                    checkNeedUpdate()
                }
            })
            holder
        } else prepareViewHolder(parent, viewType)
    }

    private fun getHolderByMode(
        parent: ViewGroup,
        mode: AdapterState
    ): RecyclerView.ViewHolder {
        // The else branch matches only ITEMS, which onCreateViewHolder never passes here.
        return when (mode) {
            AdapterState.CONNECTION_FAILED -> BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.connection_failed_layout, parent,
                    false
                )
            )
            AdapterState.PROGRESS -> BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.progress_view_layout, parent,
                    false
                )
            )
            AdapterState.EMPTY_VIEW -> BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.empty_layout, parent, false)
            )
            else -> BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.connection_failed_layout,
                    parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows only pick the empty icon and the info colours from AppConfig.isWhiteApp
        // and then return, so bindHolder never sees them.
        if (state != AdapterState.ITEMS) {
            val isBaseViewHolder = holder is BaseViewHolder
            if (isBaseViewHolder && holder.itemView.findViewById<TextView>(gift.freecards.lol.R.id.empty_tv) != null) {
                holder.itemView.findViewById<TextView>(gift.freecards.lol.R.id.empty_tv)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        asDrawable(
                            if (AppConfig.isWhiteApp) R.drawable.ic_empty_black else R.drawable.ic_empty
                        ), null, null, null
                    )
            }
            if (isBaseViewHolder && holder.itemView.findViewById<TextView>(R.id.info_tv) != null) {
                val infoIv = holder.itemView.findViewById<ImageView>(R.id.info_iv)
                val infoTv = holder.itemView.findViewById<TextView>(R.id.info_tv)
                val infoColor = if (AppConfig.isWhiteApp) android.R.color.black else android.R.color.white
                infoIv.tint(infoColor)
                infoTv.setTextColor(infoColor.asColor())
            }
            return
        }

        val viewType = getItemViewType(position)
        if (viewType == SPINNER_VIEW_TYPE) {
            if (!loadMoreConnectionFailed) {
                (holder as ProgressItemHolder).showProgress()
            } else {
                (holder as ProgressItemHolder).showConnectionFail()
            }
        } else {
            // This is an unchecked cast that relies on prepareViewHolder having built every
            // non-spinner holder.
            bindHolder(holder as VH, position)
        }
    }

    protected abstract fun bindHolder(holder: VH, position: Int)

    /**
     * Ids equal positions, so an item's id changes whenever it moves.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    fun checkNeedUpdate() {
        // This throws if the adapter was never attached, and layout managers that are not a
        // LinearLayoutManager never trigger loading.
        val layoutManager = attachedRecycler!!.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val lastVisiblePosition: Int = layoutManager.findLastVisibleItemPosition()
            // With 20 items and the spinner, itemCount is 21, so loading starts once position 19
            // becomes visible.
            if (lastVisiblePosition >= itemCount - 2) {
                if (canRequest && !inRequest) {
                    // With no listener set, inRequest stays false and nothing is requested.
                    loadMoreListener?.let {
                        inRequest = true
                        it.loadMore()
                    }
                }
            }
        }
    }

    /**
     * Counts only the models, without the spinner or placeholder row.
     */
    fun getRealItemCount(): Int = items.size

    // One extra trailing row holds the load-more spinner while more items can be requested
    override fun getItemCount(): Int =
        if (state != AdapterState.ITEMS) 1 else items.size + if (canRequest) 1 else 0

    override fun getItemViewType(position: Int): Int {
        return if (state != AdapterState.ITEMS) state.viewType
        else if (position == items.size && !canInline) SPINNER_VIEW_TYPE else getViewType(position)
    }

    protected abstract fun getViewType(position: Int): Int

    protected abstract fun prepareViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VH

    /**
     * An unchanged value returns before any notification, so the trailing row is inserted or
     * removed only on a real change.
     */
    fun setCanRequest(canRequest: Boolean) {
        val oldFlag = this.canRequest
        this.canRequest = canRequest
        if (oldFlag == canRequest) {
            return
        }
        if (!canRequest) {
            notifyItemRemoved(items.size)
        } else {
            notifyItemInserted(items.size)
        }
    }

    fun setInRequest(inRequest: Boolean) {
        this.inRequest = inRequest
    }

    fun setErrorMessage(message: String) {
    }

    fun setErrorMessage(@StringRes message: Int) {
    }

    fun setLoadMoreListener(loadMoreListener: LoadMoreListener?) {
        this.loadMoreListener = loadMoreListener
    }

    enum class AdapterState(var viewType: Int) {
        /**
         * PROGRESS uses MAIN_SPINNER_VIEW_TYPE; none of the state values equals
         * SPINNER_VIEW_TYPE.
         */
        PROGRESS(MAIN_SPINNER_VIEW_TYPE),
        CONNECTION_FAILED(CONNECTION_FAILED_TYPE),
        EMPTY_VIEW(EMPTY_VIEW_TYPE),
        /**
         * getItemViewType reads viewType only outside ITEMS, so this value is never returned.
         */
        ITEMS(0)
    }

    /**
     * Called from checkNeedUpdate; no further call happens until setInRequest(false) clears the
     * guard.
     */
    interface LoadMoreListener {
        fun loadMore()
    }

    companion object {
        private const val CONNECTION_FAILED_TYPE = 40
        private const val EMPTY_VIEW_TYPE = 41
        private const val SPINNER_VIEW_TYPE = 42
        private const val MAIN_SPINNER_VIEW_TYPE = 43
    }
}
