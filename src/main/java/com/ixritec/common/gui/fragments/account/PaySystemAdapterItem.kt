/*
 * Sealed base for pay-system list entries; PsItem and SelectPsItem extend it.
 */
package com.ixritec.common.gui.fragments.account

sealed class PaySystemAdapterItem
