/*
 * Declares three internal Int status constants with the distinct values 0, 1 and 2.
 */
package com.lenovo.hec.companionapp.utils

internal const val STATUS_FIRST = 0
internal const val STATUS_RATIONALE = 1
internal const val STATUS_NEVER_SHOW = 2
