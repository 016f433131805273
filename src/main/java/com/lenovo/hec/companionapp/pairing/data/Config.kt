/*
 * Shared constants for pairing timers and code length.
 */
package com.lenovo.hec.companionapp.pairing.data

import com.lenovo.hec.companionapp.BuildConfig

const val SECONDS_TO_MILLISECONDS = 1000
const val TIMER_ON_TICK_CALL_INTERVAL_IN_SECONDS = 1
/**
 * Set per build through BuildConfig rather than in code.
 */
val PAIRING_CODE_EXPIRY_IN_SECONDS: Int = BuildConfig.pairingCodeExpiryInSeconds
val PAIRING_CODE_DIGIT_COUNT: Int = BuildConfig.pairingCodeDigitCount
