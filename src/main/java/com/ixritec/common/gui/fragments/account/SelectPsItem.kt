/*
 * Single shared list entry that carries no data, unlike any PsItem.
 */
package com.ixritec.common.gui.fragments.account

object SelectPsItem : PaySystemAdapterItem()
