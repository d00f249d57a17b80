package com.ixritec.common.network.models.profile

/**
 * An event of the user: type picks how it is shown, payment is in hundredths, count is how many
 * equal events it stands for.
 */
class EventDto {
    var type: Int = 0
    /**
     * In hundredths, so 150 stands for 1.50.
     */
    var payment: Long = 0
    var message: String? = null
    var extra: EventExtraDto? = null
    var createTime: Long = 0
    var count: Int = 0
}
