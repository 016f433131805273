package com.lenovo.hecplatform.sdk.plugin

import com.lenovo.hecplatform.sdk.plugin.messages.GetX509CertificateResponse
import com.lenovo.hecplatform.sdk.plugin.messages.MessageDestination
import com.lenovo.hecplatform.sdk.plugin.messages.MessagePayload
import com.lenovo.hecplatform.sdk.plugin.messages.PluginEvent

/**
 * Core calls a plugin makes to the agent: its device id, messages to remote plugins, events to the host.
 */
interface CorePluginSDKAPI {
    fun builder(): PluginSDK.PluginSDKBuilder
    suspend fun getDeviceId(): String
    suspend fun sendMessage(messageDestination: MessageDestination, messagePayload: MessagePayload): Boolean
    fun notify(pluginEvent: PluginEvent): Boolean
}

/**
 * Certificate and public key PIN calls a plugin makes to the agent.
 */
interface SecurityPluginSDKAPI {
    suspend fun validatePublicKeyPIN(deviceId: String?, x509Certificate: String?): Boolean
    suspend fun invalidatePublicKeyPIN(deviceId: String?): Boolean
    suspend fun getX509Certificate(): GetX509CertificateResponse
    suspend fun getPublicKeyPIN(): String
    suspend fun addTrustedPublicKeyPIN(deviceId: String?, pkPIN: String?): Boolean
}
