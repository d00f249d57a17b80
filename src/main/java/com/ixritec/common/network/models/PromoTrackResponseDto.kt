package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse

/**
 * Answer to completing a tracked promo; only success or its exception is read.
 */
class PromoTrackResponseDto : BaseResponse()
