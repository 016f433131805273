/*
 * Adapts a Kotlin lambda to Play Core's InstallStateUpdatedListener, passing every install state
 * update straight to the given function.
 */
package com.lenovo.hec.companionapp.inappupdate.presenter

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener

internal class InstallStateListener(private val function: (InstallState) -> Unit) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        function.invoke(state)
    }
}
