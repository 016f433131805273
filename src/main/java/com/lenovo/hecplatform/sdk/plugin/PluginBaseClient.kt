package com.lenovo.hecplatform.sdk.plugin

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.lenovo.hecplatform.sdk.plugin.log.HLog

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * BaseClient provides mechanism to connect and communicate with
 * HEC Agent Service.
 *
 * The class handles connection, reconnection and disconnection of communication client
 * with HEC Agent Service which is responsible for discovery and inter plugin
 * communication.The class also provides binding of service.
 *
 */
abstract class PluginBaseClient constructor(
    private val packageName: String,
    private val serviceName: String
) {
    /**
     * Assigned only in start(). Binding or unbinding before start() has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApplicationContext: Context

    /**
     * provides the connection state of the client
     */
    private var mIsConnected = false

    private val mServiceConnection = ServiceConnection()
    private lateinit var mPluginId: String
    private lateinit var mApplicationId: String

    /**
     * provides interface to interact with the Agent Service which provides mechanism to
     * register, unregister plugins, discover plugins, establish ipc channel and send and
     * receive messages
     */
    private var mIPluginAgentService: IPluginAgentService? = null

    /**
     * synchronization object to guard different operations on the client
     */
    private val lock = Any()

    /**
     * Holds the pending start() call until a service callback resumes it. Every path clears it
     * before resuming, so it is resumed at most once.
     */
    private var mStartContinuation: Continuation<Unit>? = null

    companion object {
        /**
         * In milliseconds, as withTimeout expects: 20 seconds.
         */
        private const val CONNECTION_TIMEOUT = 20_000L
        /**
         * In seconds, converted at scheduling time: 5 becomes 5000 ms.
         */
        private const val CONNECTION_RETRY = 5L
    }

    /**
     * [IPluginAgentService] provides interface to interact with the Agent Service
     * which provides mechanism to register, unregister plugins, discover plugins,
     * establish ipc channel and send and receive messages
     */
    protected fun getService(): IPluginAgentService? {
        return mIPluginAgentService
    }

    /**
     * provides the connection state of the client
     */
    open fun isConnected(): Boolean {
        return mIsConnected
    }

    /**
     * Start the client and establish connection with the agent
     */
    open suspend fun start(packageContext: Context, pluginId: String, applicationId: String) {
        try {
            mPluginId = pluginId
            mApplicationId = applicationId
            mApplicationContext = packageContext.applicationContext
            HLog.init(mApplicationContext)
            HLog.d("Connecting with HEC Agent")
            // A timeout is caught below, so start() returns normally with isConnected() still
            // false. Callers must check the state rather than rely on an exception.
            withTimeout(CONNECTION_TIMEOUT) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    mStartContinuation = continuation
                    if (!mIsConnected) {
                        HLog.d("Scheduling HEC Agent connection")
                        // When binding fails, nothing will call back, so resume at once instead of
                        // waiting out the timeout.
                        if (!tryConnectToHecAgent()) {
                            mStartContinuation = null
                            continuation.resume(Unit)
                        }
                        /**
                         * binding succeeded, the continuation is resumed once the service is connected
                         */
                    } else {
                        mStartContinuation = null
                        continuation.resume(Unit)
                    }
                    /**
                     * at this point, connection procedures were initiated (either synchronously or asynchronously)
                     * but the Application is not notified that Agent Service is ready for use until the
                     * callback onServiceConnectionStateChanged is called.
                     */
                }
            }
        } catch (timeOut: TimeoutCancellationException) {
            HLog.e("Failed to connect with HEC agent due to timeout")
            // Taken so this reset cannot interleave with a connection callback that updates the
            // same fields.
            synchronized(lock) {
                mStartContinuation = null
                mIsConnected = false
            }
        }
    }

    /**
     * attempt to connect to HEC Agent Service
     * @return boolean describing whether connection to service was successful.
     */
    internal fun tryConnectToHecAgent(): Boolean {
        HLog.d("Attempting to connect with HEC Agent")
        val intent = Intent()
        intent.putExtra("plugin_id", mPluginId)
        intent.putExtra("application_id", mApplicationId)
        // An explicit component makes the intent reach only the given package and service.
        intent.component = ComponentName(packageName, serviceName)
        return try {
            val bindService =
                mApplicationContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
            // Even a refused bind is unbound, so the connection object is released before any
            // later bind attempt.
            if (!bindService) {
                tryDisconnectFromHecAgent()
            }
            bindService
        } catch (e: SecurityException) {
            HLog.d("Exception while attempting to bind service $e")
            false
        }
    }

    /**
     * disconnect from the agent service
     */
    private fun tryDisconnectFromHecAgent() {
        HLog.d("Attempting to unbind from service [$serviceName]")
        mApplicationContext.unbindService(mServiceConnection)
    }

    /**
     * responsible for resetting the class state and scheduling reconnection with HEC Agent.
     */
    private fun resetAndRestartBinding() {
        // Re-entered from onBindingDied, which already holds this lock. The JVM monitor is
        // reentrant, so this does not deadlock.
        synchronized(lock) {
            /**
             * we just disconnected from the HEC Agent Service
             * update the class connection state
             */
            HLog.d("Disconnected from HEC Agent")
            mIPluginAgentService = null
            mIsConnected = false
            /**
             * notify derived classes
             */
            onServiceConnectionStateChanged(false)
            /**
             * we lost connection to HEC Agent Service
             * schedule connection
             */
            scheduleConnectionToHecAgent()

            // clear before resuming so the continuation is resumed only once
            val continuation = mStartContinuation
            // This also releases a start() that is still waiting when the binding dies before any
            // connection.
            mStartContinuation = null
            continuation?.resume(Unit)
        }
    }

    /**
     * schedule binding with HEC Agent Service ,
     * responsible to retry the connection.
     */
    private fun scheduleConnectionToHecAgent() {
        HLog.d("Scheduling connection to HEC Agent")
        // Each retry uses a new one-shot Timer. The result of the retry is ignored, so another
        // attempt is only made after a further binding death.
        val timer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                tryConnectToHecAgent()
                timer.cancel()
            }
        }
        // Fires once after 5000 ms.
        timer.schedule(timerTask, TimeUnit.SECONDS.toMillis(CONNECTION_RETRY))
    }

    /**
     * notify the service connection state.
     * @param isServiceConnected boolean describing HEC Agent Service's connection state
     */
    protected abstract fun onServiceConnectionStateChanged(isServiceConnected: Boolean)

    /**
     * [ServiceConnection] is a class which disclose established connection between client and
     * agent service to derived classes.
     */
    private inner class ServiceConnection : android.content.ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            synchronized(lock) {
                /**
                 * now that, connection is successful, update
                 * the class state
                 */
                HLog.d("Connected with HEC Agent")
                // For a null binder, asInterface yields null while the state is still marked
                // connected.
                mIPluginAgentService = IPluginAgentService.Stub.asInterface(service)
                mIsConnected = true
                /**
                 * notify derived classes
                 */
                onServiceConnectionStateChanged(mIsConnected)

                // clear before resuming so the continuation is resumed only once
                val continuation = mStartContinuation
                mStartContinuation = null
                continuation?.resume(Unit)
            }
        }

        // The connection state is cleared here. The rebind happens only in onBindingDied.
        override fun onServiceDisconnected(componentName: ComponentName?) {
            /**
             * the binding stays active, so only the connection state is cleared here
             */
            HLog.d("Disconnected from HEC Agent. ${componentName?.shortClassName}")
            synchronized(lock) {
                mIPluginAgentService = null
                mIsConnected = false
                onServiceConnectionStateChanged(false)
            }
        }

        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            /**
             * make sure to remove and dereference the connection
             * and restart the binding
             */
            synchronized(lock) {
                // The dead binding is unbound first, so the rebind scheduled next starts from a
                // released connection.
                tryDisconnectFromHecAgent()
                resetAndRestartBinding()
                HLog.d("onBinding dead of client from HEC Agent")
            }
        }

        // The service returned no binder, so no connection callback follows. A waiting start()
        // then returns only at its timeout.
        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            HLog.d("onNullbinding of Base client from HEC Agent")
        }
    }
}
