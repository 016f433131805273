package com.lenovo.hec.companionapp

import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.syteza.continuity.board.impl.AppSDKHelper

/**
 * CompanionApplication puts its AppSDKHelper (and an earlier test may leave the SDK's file-dialog receiver) in
 * process-wide slots; a test that starts the application frees them afterwards for the next one.
 */
fun releaseCompanionApp() {
    AppSDKApiImpl.receiveFileDialogBroadcast = null
    AppSDKHelper.release()
}

