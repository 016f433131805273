package com.lenovo.hec.app.platform.impl

const val APPLICATION_ID = "com.lenovo.hec.lenovoextend"
const val CLIENT_ID = "HEC"
const val URL_REDIRECT = "hec://freestyle_app_login"
/**
 * Host part of URL_REDIRECT, so the two must change together.
 */
const val URL_REDIRECT_HOST = "freestyle_app_login"
const val PLUGIN_ID = "PLUGIN_ID"
const val PLUGIN_LOCATION = "PLUGIN_LOCATION"
const val TAG = "HECAppSDKApiImpl"
/**
 * Resolves to "SystemEvents_HECAppSDKApiImpl".
 */
const val TAG_SYSTEM_EVENTS = "SystemEvents_$TAG"
