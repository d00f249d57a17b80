/*
 * Singleton GldExceptions with no data; every throw shares one instance.
 */
package com.ixritec.common.config

object WrongAppConfigException : GldExceptions()
