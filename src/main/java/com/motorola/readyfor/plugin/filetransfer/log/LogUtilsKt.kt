package com.motorola.readyfor.plugin.filetransfer.log

internal const val PREFIX = "FTP"
/**
 * Applied before the "FTP:" prefix, so full tags reach 27 characters.
 */
internal const val MAX_TAG_LENGTH = 23 // 23 characters maximum in TAG
/**
 * Changes if the call depth of getTag changes.
 */
internal const val CLASS_STACK_ITEM = 4 // stack frame of the calling class
