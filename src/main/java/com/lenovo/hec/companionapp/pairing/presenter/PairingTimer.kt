/*
 * Adapts Android's CountDownTimer to the presenter's expirable-code interface. init stores a code
 * and two callbacks, and begin starts the countdown. Each tick passes the stored code and the
 * remaining milliseconds to the tick callback. init must run before the timer fires, or the
 * lateinit fields are unset.
 */
package com.lenovo.hec.companionapp.pairing.presenter

import android.os.CountDownTimer

import com.lenovo.hec.companionapp.pairing.PairingContract

open class PairingTimer(totalTime: Long, callbackInterval: Long) :
    CountDownTimer(totalTime, callbackInterval), PairingContract.PairingPresenter.CodeExpirable {

    private lateinit var pairingCode: String
    private lateinit var onTickCallback: (String, Long) -> Unit
    private lateinit var onFinishCallback: () -> Unit

    override fun init(
        code: String,
        onTick: (String, Long) -> Unit,
        onFinish: () -> Unit,
    ) {
        this.onFinishCallback = onFinish
        this.onTickCallback = onTick
        this.pairingCode = code
    }

    override fun onFinish() = onFinishCallback()

    override fun onTick(timeUntilFinishedInMilliSeconds: Long) =
        onTickCallback(pairingCode, timeUntilFinishedInMilliSeconds)

    override fun begin() {
        start()
    }

}
