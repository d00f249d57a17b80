/*
 * GldExceptions carrying text; data class gives value-based equality.
 */
package com.ixritec.common.config

data class WrongTipDialogConfigException(val text: String) : GldExceptions()
