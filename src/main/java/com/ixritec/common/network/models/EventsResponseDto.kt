package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse

/**
 * One page of events; next is the cursor of the older page, null on the last one.
 */
class EventsResponseDto : BaseResponse() {
    /**
     * Null when the body carried no events, not only when it is empty.
     */
    private var data: List<EventDto>? = null
    private var next: Long? = null

    fun getData() = data

    fun getNext() = next
}
