/*
 * Shows the current pairing code and its remaining seconds in two text views. onCreate builds a
 * presenter with a random-code model and a timer that runs for the expiry period and ticks every
 * second, then asks the presenter to begin. reset and onDestroy only forward to that presenter, so
 * both must follow onCreate while the lateinit presenter is still unset before it.
 */
package com.lenovo.hec.companionapp.pairing.view

import android.widget.TextView

import com.lenovo.hec.companionapp.pairing.PairingContract
import com.lenovo.hec.companionapp.pairing.data.PAIRING_CODE_EXPIRY_IN_SECONDS
import com.lenovo.hec.companionapp.pairing.data.PairingModel
import com.lenovo.hec.companionapp.pairing.data.SECONDS_TO_MILLISECONDS
import com.lenovo.hec.companionapp.pairing.data.RandomCodeGenerator
import com.lenovo.hec.companionapp.pairing.presenter.PairingPresenter
import com.lenovo.hec.companionapp.pairing.presenter.PairingTimer

open class PairingView(
    private var pairingCodeElement: TextView,
    private var expiresInElement: TextView,
    private var second: String
) :
    PairingContract.PairingView {

    private lateinit var pairingPresenter: PairingContract.PairingPresenter

    override fun showPairingCodeView(pairingCode: String, expiresIn: String) {
        pairingCodeElement.text = pairingCode
        // The unit label follows the number after one space. For example, 29 becomes 29 followed
        // by the text held in second.
        expiresInElement.text = "$expiresIn $second"
    }

    override fun onCreate() {
        setPresenter()

        pairingPresenter.onPairingViewCreated()
    }

    override fun reset() {
        pairingPresenter.reset()
    }

    override fun onDestroy() {
        pairingPresenter.onDestroy()
    }

    private fun setPresenter() {
        // Expiry seconds times the conversion factor gives the total duration in milliseconds. The
        // second argument is a one-second tick interval.
        val pairingTimer = PairingTimer((PAIRING_CODE_EXPIRY_IN_SECONDS * SECONDS_TO_MILLISECONDS).toLong(), 1000L)
        val pairingModel = PairingModel(RandomCodeGenerator())

        pairingPresenter = PairingPresenter(
            this,
            pairingModel,
            pairingTimer
        )
    }
}
