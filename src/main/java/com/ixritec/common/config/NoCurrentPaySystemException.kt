/*
 * Singleton exception, so every throw reuses one instance and one stack trace.
 */
package com.ixritec.common.config

object NoCurrentPaySystemException : GldExceptions()
