/*
 * List entry wrapping one PaySystemDto; as a data class, items with equal DTOs are equal.
 */
package com.ixritec.common.gui.fragments.account

import com.ixritec.common.network.models.profile.PaySystemDto

data class PsItem(val paySystem: PaySystemDto) : PaySystemAdapterItem()
