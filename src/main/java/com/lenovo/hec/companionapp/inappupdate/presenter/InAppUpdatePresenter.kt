/*
 * Checks Google Play for an app update and either starts an immediate update or runs the caller's
 * nextAction. registerUpdateListener stores the activity and callback, hands itself to the view
 * and starts a check; onResume starts a fresh check and unregister cancels it. Each check collects
 * a callback flow fed by the update-info task and races a timeout that runs nextAction when no
 * answer arrives. registerUpdateListener must come first, as the checks read the activity and
 * callback it stores.
 */
package com.lenovo.hec.companionapp.inappupdate.presenter

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.lenovo.hec.companionapp.inappupdate.InAppUpdateContract
import com.lenovo.hec.companionapp.inappupdate.view.InAppUpdateView
import com.lenovo.hec.companionapp.utils.Keys
import java.util.concurrent.Executor
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class InAppUpdatePresenter @Inject constructor() : InAppUpdateContract.InAppUpdatePresenter {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, and Dispatchers.Main
     * runs the collector and the timeout on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Inject
    lateinit var appUpdateManager: AppUpdateManager

    @Inject
    lateinit var playServiceExecutor: Executor

    @Inject
    lateinit var inAppUpdateView: InAppUpdateView
    private lateinit var nextAction: () -> Unit

    private lateinit var activity: Activity
    private var job: Job? = null

    companion object {
        /**
         * Milliseconds the check may take before nextAction runs anyway.
         */
        private const val IN_APP_UPDATE_TIMEOUT = 3000L
    }

    /**********************************/
    /**          ENTRY POINT         **/
    /**********************************/

    override fun registerUpdateListener(mainActivity: Activity, nextAction: () -> Unit) {
        activity = mainActivity
        this.nextAction = nextAction
        inAppUpdateView.setPresenter(mainActivity, this)
        addUpdateListener()
    }

    override fun addUpdateListener() {
        Timber.d("### -> addUpdateListener")

        // Check InApp update flow
        job?.cancel()
        job = scope.launch {
            Timber.d("### -> addUpdateListener launched")
            // Only the first value is handled, because the job cancels itself after it. False runs
            // nextAction; true means an update flow was started, so nextAction is left out.
            inAppFlow().collect {
                Timber.d("### -> addUpdateListener isInAppUpdateDialogShown=$it")
                if (!it) {
                    nextAction.invoke()
                }
                job?.cancel()
            }
        }

        job?.start()

        // Fall back to nextAction if the update check has not finished in time
        scope.launch {
            Timber.d("### -> addUpdateListener delay started")
            delay(IN_APP_UPDATE_TIMEOUT)
            // The job is still active only when no value arrived, for example when the task
            // failed, the info was null or the install was DOWNLOADED, none of which sends
            // anything.
            if (job?.isActive == true) {
                job?.cancel()
                job = null
                Timber.d("### -> addUpdateListener timeout")
                nextAction.invoke()
            }
        }
    }

    private fun inAppFlow(): Flow<Boolean> =
        callbackFlow {
            Timber.d("### -> addUpdateListener callback flow launched")
            // The listener runs on playServiceExecutor, not on the main thread.
            appUpdateManager.appUpdateInfo.addOnSuccessListener(playServiceExecutor) { appUpdateInfo ->
                checkInAppUpdate(appUpdateInfo, this)
            }
            // Keeps the flow open until the collector cancels the job.
            awaitClose {
                Timber.d("### -> addUpdateListener await close")
            }
        }

    private fun checkInAppUpdate(
        appUpdateInfo: AppUpdateInfo?,
        channel: ProducerScope<Boolean>
    ) {
        Timber.d("### -> checkInAppUpdate")
        appUpdateInfo?.let {
            when {
                // Availability is tested before install status, so DOWNLOADED only applies when no
                // update is available or in progress.
                it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE -> {
                    Timber.d("### -> checkInAppUpdate UPDATE_AVAILABLE")
                    channel.trySend(true) // Return dialog shown true
                    startImmediateUpdate(it)
                }
                it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    Timber.d("### -> checkInAppUpdate TRIGGERED")
                    channel.trySend(true) // Return dialog shown true
                    startImmediateUpdate(it)
                }
                it.installStatus() == InstallStatus.DOWNLOADED -> {
                    Timber.d("### -> checkInAppUpdate DOWNLOADED")
                    inAppUpdateView.popupSnackbarForCompleteUpdate()
                }
                else -> {
                    Timber.d("### -> checkInAppUpdate ELSE")
                    channel.trySend(false) // Do not show in-app update dialog
                }
            }
        }
    }

    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo?) {
        try {
            appUpdateInfo?.let {
                // IMMEDIATE shows the full-screen update; its result returns to the activity under
                // IMMEDIATE_UPDATE_REQUEST_CODE.
                appUpdateManager.startUpdateFlowForResult(
                    it,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    Keys.IMMEDIATE_UPDATE_REQUEST_CODE,
                )
            }
        } catch (e: IntentSender.SendIntentException) {
            // True has already been sent, so a failed launch runs nextAction here.
            Timber.e(e)
            // The catch runs on the executor thread, so nextAction is posted to the UI thread.
            activity.runOnUiThread { nextAction.invoke() }
        }
    }

    /**********************************/
    /**       LIFECYCLE METHODS      **/
    /**********************************/

    override fun onResume() {
        // Each resume starts a new check with its own timeout, so nextAction can run again after
        // every resume that finds no update.
        addUpdateListener()
    }

    /**********************************/
    /**       UNREGISTER METHODS     **/
    /**********************************/

    override fun unregister() {
        Timber.d("unregister...")
        // Cancels only the check; a pending timeout then finds the job inactive and does nothing.
        job?.cancel()
    }
}
