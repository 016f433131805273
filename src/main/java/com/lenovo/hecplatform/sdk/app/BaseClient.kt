/*
 * Binds to a fixed package and service, and gives subclasses the resulting IAgentService once the
 * connection callback arrives. start() must run first, because it sets the application id and
 * context that every bind and unbind uses. It then suspends until the service connects, the bind
 * fails, or 20 seconds pass. The inner ServiceConnection updates the shared service, the connected
 * flag and the pending continuation under lock, and reports each change to
 * onServiceConnectionStateChanged. After a disconnect or a dead binding, a one-shot Timer retries
 * the bind five seconds later.
 */
package com.lenovo.hecplatform.sdk.app

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lenovo.hecplatform.sdk.app.log.HLog
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * A base class for clients that bind to the HEC Agent service
 *
 */
abstract class BaseClient(
    private val packageName: String,
    private val serviceName: String
) {
    // Enable service connection
    private var mIAgentService: IAgentService? = null
    internal var mIsConnected = false
    /**
     * Set only while start() waits; each path clears it before resuming it.
     */
    internal var mStartContinuation: Continuation<Unit>? = null  //Continuation of start()
    private lateinit var mApplicationId: String
    private lateinit var mApplicationContext: Context
    private val mServiceConnection: ServiceConnection = ServiceConnection()
    private val lock = Object()

    companion object {
        // Delay in seconds before a rebind attempt, converted to milliseconds for the Timer.
        private const val CONNECTION_RETRY = 5L
        // Upper bound, in milliseconds, on how long start() suspends.
        private const val CONNECTION_TIMEOUT = 20000L //20 Seconds
    }

    open fun isConnected(): Boolean {
        return mIsConnected
    }

    /**
     * Starts the client by initiating a connection with Hec agent.
     *
     * @param packageContext The Context whose application context is used to bind the service.
     * @param applicationId The application id passed to the Hec agent service.
     *
     * */
    open suspend fun start(
        packageContext: Context,
        applicationId: String
    ) {

        try {
            mApplicationId = applicationId
            mApplicationContext = packageContext.applicationContext

            HLog.init(mApplicationContext)

            HLog.d("Starting HEC Agent connection ...")

            withTimeout(CONNECTION_TIMEOUT) {

                suspendCancellableCoroutine<Unit> { continuation ->

                    mStartContinuation = continuation

                    // When already connected, start() returns at once without binding again.
                    if (!mIsConnected) {

                        HLog.d("Scheduling HEC Agent connection ...")

                        // When bindService returns false or throws, start() resumes right away
                        // instead of waiting for the timeout, and isConnected stays false.
                        if (!tryConnectToHecAgent()) {

                            mStartContinuation = null

                            continuation.resume(Unit)
                        }
                    } else {

                        mStartContinuation = null

                        continuation.resume(Unit)
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // The timeout is caught, so start() returns normally and the caller must check
            // isConnected().
            HLog.e("Failed to start HEC agent due to timeout")

            synchronized(lock) {
                mStartContinuation = null
                mIsConnected = false
            }
        }
    }

    internal fun tryConnectToHecAgent(): Boolean {

        var result = false

        HLog.d("Attempting to connect with HEC Agent")

        val intent = Intent()

        intent.putExtra(
            "application_id",
            mApplicationId
        )

        // An explicit component makes the bind target exactly the configured package and service.
        intent.component = ComponentName(packageName, serviceName)

        try {
            result = mApplicationContext
                .bindService(
                    intent,
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE,
                )
            // A refused bind is still followed by unbindService, and a failure there is only
            // logged.
            if (!result) {
                tryDisconnectFromHecAgent()
            }

        } catch (e: SecurityException) {
            HLog.e("Exception while attempting to bind service $e")
        }
        return result
    }

    private fun tryDisconnectFromHecAgent() {
        try {
            HLog.d("Attempting to unbind from service [$serviceName] ...")
            mApplicationContext.unbindService(mServiceConnection)

        } catch (e: Throwable) {
            HLog.e("Exception while attempting to unbind service $e")
        }
    }

    private fun resetAndRestartBinding() {

        synchronized(lock) {

            HLog.d("onservice disconnected from HEC Agent")

            mIAgentService = null
            mIsConnected = false

            onServiceConnectionStateChanged(mIsConnected)

            // The retry is scheduled before a waiting start() is resumed, so start() returns
            // disconnected while the rebind is still five seconds away.
            scheduleConnectionToHecAgent() //Retry after x seconds

            mStartContinuation?.also { continuation ->

                mStartContinuation = null

                continuation.resume(Unit)
            }
        }
    }

    private fun scheduleConnectionToHecAgent() {

        HLog.d("Scheduling connection to HEC Agent")

        // Each retry creates its own Timer; the bind runs on that Timer's thread, and cancel()
        // after the single run ends it.
        val timer = Timer()

        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    tryConnectToHecAgent()
                    timer.cancel()
                }
            }, TimeUnit.SECONDS.toMillis(CONNECTION_RETRY)
        )
    }

    protected abstract fun onServiceConnectionStateChanged(isServiceConnected: Boolean)

    /**
     * Returns [IAgentService] interface, or null while no connection
     * with the Hec Agent app's service is established.
     */
    protected fun getService(): IAgentService? = mIAgentService

    private inner class ServiceConnection : android.content.ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {

            synchronized(lock) {

                HLog.d("Onservice connected with HEC Agent")

                // asInterface wraps the raw binder so that calls go through the AIDL interface.
                mIAgentService = IAgentService.Stub.asInterface(binder)
                mIsConnected = true

                onServiceConnectionStateChanged(mIsConnected)

                // Only a connection made while start() is waiting resumes it; later reconnects
                // just notify the subclass.
                mStartContinuation?.also { continuation ->

                    mStartContinuation = null //After start complete, no need of this Continuation

                    continuation.resume(Unit)
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {

            synchronized(lock) {

                HLog.d("Onservice disconnected from HEC Agent")

                resetAndRestartBinding() //try to connect back to the HecAgent Service
            }
        }

        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)

            synchronized(lock) {

                // The dead connection is unbound first, then rebound after the retry delay.
                tryDisconnectFromHecAgent() //Unbind to avoid leak

                resetAndRestartBinding() //try to connect back to the HecAgent Service

                HLog.d("onBinding dead of client from HEC Agent")

            }
        }

        /**
         * A null binder is only logged: the flag stays false, no retry is scheduled, and a waiting
         * start() resumes only through the timeout.
         */
        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)

            HLog.d("onNullbinding of Base client from HEC Agent")
        }

    }
}
