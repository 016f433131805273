/*
 * Runs a repeating pairing-code countdown. Each start gets a fresh code from the model, hands it
 * to the timer with tick and finish callbacks, and then starts the timer. When the timer finishes,
 * the cycle restarts while a view is still attached.
 */
package com.lenovo.hec.companionapp.pairing.presenter

import com.lenovo.hec.companionapp.pairing.PairingContract

class PairingPresenter(
    private var pairingView: PairingContract.PairingView?,
    private val pairingModel: PairingContract.PairingModel,
    private val pairingTimer: PairingTimer
) : PairingContract.PairingPresenter {

    override fun onPairingViewCreated() {
        val pairingCode: String = pairingModel.generateCode()
        // Subtracted from the remaining time before it is shown in seconds
        val timerResetCorrectionInMilliseconds = 1

        // Integer division floors the result, so 30000 ms left shows 29 and 1000 ms shows 0. After
        // onDestroy clears the view, a later finish does not start a new code.
        pairingTimer.init(pairingCode, onTick = { code, timeUntilFinished ->
            pairingView?.showPairingCodeView(
                pairingCode = code,
                expiresIn = ((timeUntilFinished - timerResetCorrectionInMilliseconds) / 1000).toString()
            )

        }, onFinish = {
            if (pairingView != null) onPairingViewCreated()
        })

        pairingTimer.begin()
    }

    override fun onDestroy() {
        pairingView = null
        pairingTimer.cancel()
    }

    override fun reset() {
        onPairingViewCreated()
    }
}
