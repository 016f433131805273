/*
 * Wraps a PluginSDK built from the app and plugin ids and tracks whether it has started.
 * initialize hands the context to the SDK, then posts a polling task on the main looper that reads
 * the SDK's initialised flag until it becomes true or the retry count runs out, and reports the
 * outcome through the stored callback. The cached flag set by that task gates getDeviceId and
 * getCertificate, which return null until it is true. The messaging and public-key PIN methods
 * forward to the SDK, and most of them turn an exception into false.
 */
package com.motorola.readyfor.plugin.filetransfer

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lenovo.hecplatform.sdk.plugin.PluginSDK
import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils

/**
 * PluginSDK API for File Transfer.
 *
 * @param mAppId App Identifier
 * @param mPluginId File Transfer Plugin Id
 */
class PluginSDKApi(private val mAppId: String, private val mPluginId: String) {

    /**
     * onInitialiseSuccess comes only from the polling task on the main thread, while
     * onInitialiseFailed comes either from that task or from the catch in initialize, on the
     * caller's thread.
     */
    interface IPluginSDKInitialisedCallback {
        fun onInitialiseSuccess()
        fun onInitialiseFailed()
    }

    private var mPluginSDKInitialisedCallback: IPluginSDKInitialisedCallback? = null
    private lateinit var mInitTaskHandler: Handler
    /**
     * Written only by the polling task, so it stays false until the first check runs on the main
     * looper, even if the SDK is already ready.
     */
    private var mIsInitialised = false
    /**
     * Built on first access, normally in initialize, but any forwarding method called earlier
     * builds it too.
     */
    private val mPluginSDK: PluginSDK by lazy {
        pluginSDKInstance()
    }

    private val mMaxRetry = 5
    private val mDelayTimeInMs = 5000L
    /**
     * Counts failed checks since the latest initialize call.
     */
    private var mCycleAttempted = 0

    // Polls the SDK until it reports initialised, retrying up to mMaxRetry times
    private val updatePluginSDKInitTask = object : Runnable {
        override fun run() {
            mIsInitialised = mPluginSDK.isInitialized
            LogUtils.i("isInitialised: $mIsInitialised")

            if (mIsInitialised) {
                // The task reposts itself only after a failed check, so this clears any other
                // pending posting of it on this handler before success is reported.
                mInitTaskHandler.removeCallbacks(this)
                mPluginSDKInitialisedCallback?.onInitialiseSuccess()
            } else {
                ++mCycleAttempted
                // The counter is reset by each initialize call. With the first check posted at once and 5000 ms
                // between checks, the fifth failed check comes about 20 s after initialize, so
                // failure is reported then.
                if (mCycleAttempted == mMaxRetry) {
                    LogUtils.e("Could not connect with Agent after ${mMaxRetry * mDelayTimeInMs}")
                    mPluginSDKInitialisedCallback?.onInitialiseFailed()
                } else {
                    LogUtils.i("Attempt: $mCycleAttempted")
                    mInitTaskHandler.postDelayed(this, mDelayTimeInMs)
                }
            }
        }
    }

    /**
     * If mPluginSDK.initialize throws, polling never starts and the handler stays unassigned,
     * which is fine because only the polling task uses it.
     */
    suspend fun initialize(
        mAppContext: Context, callback: IPluginSDKInitialisedCallback
    ) {
        try {
            // The callback is stored before mPluginSDK.initialize so a failure there is reported.
            mPluginSDKInitialisedCallback = callback
            mPluginSDK.initialize(mAppContext)
            // Reset before posting so each initialize call gets its full set of checks.
            mCycleAttempted = 0
            mInitTaskHandler = Handler(Looper.getMainLooper())
            // Posted rather than run, so the first check happens on the main thread after this
            // call returns.
            mInitTaskHandler.post(updatePluginSDKInitTask)
        } catch (e: Exception) {
            LogUtils.e(" Error on PluginSDK initialise: ${e.localizedMessage}", e)
            mPluginSDKInitialisedCallback?.onInitialiseFailed()
        }
    }

    fun isInitialised() = mIsInitialised
    fun getPluginSDK() = mPluginSDK

    private fun pluginSDKInstance(): PluginSDK {
        return PluginSDK(mAppId, mPluginId)
    }

    suspend fun getDeviceId(): String? {
        // A null here can mean the polling task has not yet seen the SDK as ready, not only that
        // the SDK has no id.
        val fsDeviceId = if (mIsInitialised) {
            mPluginSDK.getDeviceId()
        } else {
            null
        }
        LogUtils.i("Self deviceId : $fsDeviceId")
        return fsDeviceId
    }

    suspend fun getCertificate(): GetX509CertificateResponse? {
        if (!mIsInitialised) return null

        val response = mPluginSDK.getX509Certificate()
        LogUtils.d("CertResponse: $response")
        return response
    }

    suspend fun sendMessage(msgDestination: MessageDestination, msgPayload: MessagePayload): Boolean {
        // Returns true once the SDK call returns without throwing; any Exception is logged and
        // becomes false.
        return try {
            mPluginSDK.sendMessage(msgDestination, msgPayload)
            LogUtils.i("sendMessage success")
            true
        } catch (e: Exception) {
            LogUtils.e("sendMessage crash: ${e.localizedMessage}", e)
            false
        }
    }

    fun notify(pluginEvent: PluginEvent): Boolean {
        return try {
            mPluginSDK.notify(pluginEvent)
            LogUtils.i("notify Event sent")
            true
        } catch (e: Exception) {
            LogUtils.e("notify crash: ${e.localizedMessage}", e)
            false
        }
    }

    /**
     * Unlike the methods around it, there is no try/catch and no initialised check, so SDK
     * exceptions reach the caller.
     */
    suspend fun getPublicKeyPIN(): String {
        return mPluginSDK.getPublicKeyPIN()
    }

    suspend fun addTrustedPublicKeyPIN(deviceId: String, pkPin: String): Boolean {
        // The SDK's own boolean is passed through, so false means either that the SDK refused or
        // that an exception was caught.
        return try {
            mPluginSDK.addTrustedPublicKeyPIN(deviceId, pkPin)
        } catch (e: Exception) {
            LogUtils.e("addTrustedPublicKeyPIN crash: ${e.localizedMessage}", e)
            false
        }
    }

    suspend fun validatePublicKeyPIN(deviceId: String, x509CertPem: String): Boolean {
        return try {
            mPluginSDK.validatePublicKeyPIN(deviceId, x509CertPem)
        } catch (e: Exception) {
            LogUtils.e("validatePublicKeyPIN crash: ${e.localizedMessage}", e)
            false
        }
    }

    suspend fun invalidatePublicKeyPIN(deviceId: String): Boolean {
        return try {
            mPluginSDK.invalidatePublicKeyPIN(deviceId)
        } catch (e: Exception) {
            LogUtils.e("invalidatePublicKeyPIN crash: ${e.localizedMessage}", e)
            false
        }
    }
}
