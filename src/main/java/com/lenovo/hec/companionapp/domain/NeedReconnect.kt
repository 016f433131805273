/*
 * Declares a singleton object with no members, usable only as a marker value.
 */
package com.lenovo.hec.companionapp.domain

object NeedReconnect
