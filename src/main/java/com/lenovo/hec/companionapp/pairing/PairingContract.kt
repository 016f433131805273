/*
 * Declares the view, presenter and model roles of the pairing screen as nested interfaces. The
 * presenter also nests an expirable code with tick and finish callbacks, and the model nests a
 * code generator.
 */
package com.lenovo.hec.companionapp.pairing

interface PairingContract {

    interface PairingView {
        fun onCreate()
        fun showPairingCodeView(pairingCode: String, expiresIn: String)
        fun reset()
        fun onDestroy()
    }

    interface PairingPresenter {
        fun onPairingViewCreated()
        fun onDestroy()
        fun reset()

        interface CodeExpirable {
            fun init(code: String, onTick: (String, Long) -> Unit, onFinish: () -> Unit)
            fun begin()
        }
    }

    interface PairingModel {
        fun generateCode(): String

        interface Generator {
            fun generate(): String
        }
    }
}
