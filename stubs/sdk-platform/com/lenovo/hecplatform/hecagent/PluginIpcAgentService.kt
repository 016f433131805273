// Stand-in for the agent app com.lenovo.hecplatform.hecagent: its PluginIpcAgentService, which the
// plugin SDK (PluginIPCClient) binds by explicit component. It answers with this device's id and
// name and keeps the trusted public key PINs of remote devices in memory. Its device certificate is
// made at first use: a self-signed RSA certificate (its own issuing CA) and its key, handed out as PEM;
// its public key PIN is the Base64 SHA-256 of the certificate's public key.
package com.lenovo.hecplatform.hecagent

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Base64
import cert.SelfSignedCert
import com.lenovo.hecplatform.sdk.plugin.*
import com.lenovo.hecplatform.sdk.plugin.messages.*
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

class PluginIpcAgentService : Service() {

    companion object {
        var localDeviceId = "local-device"

        /** Trusted public key PINs by remote device id. */
        val pins = ConcurrentHashMap<String, String>()

        /** This device's certificate and key, made once per process. */
        private val identity by lazy { SelfSignedCert(localDeviceId, null) }

        private fun pem(type: String, der: ByteArray) =
            "-----BEGIN $type-----\n" + Base64.encodeToString(der, Base64.DEFAULT) + "-----END $type-----\n"
    }

    private val binder = object : IPluginAgentService.Stub() {
        override fun getDeviceID(request: GetDeviceIDRequest, callback: IGetDeviceIDCallback) =
            callback.onGetDeviceIDCallback(GetDeviceIDResponse(true, null, request.correlationId, localDeviceId))

        override fun getDeviceName(request: GetDeviceNameRequest, callback: IGetDeviceNameCallback) =
            callback.onGetDeviceNameCallback(GetDeviceNameResponse(true, null, request.correlationId, Build.MODEL))

        override fun getX509Certificate(request: GetX509CertificateRequest, callback: IGetX509CertificateCallback) {
            val cert = pem("CERTIFICATE", identity.certificate.encoded)
            callback.onGetX509CertificateCallback(GetX509CertificateResponse(true, null, request.correlationId, cert,
                pem("PRIVATE KEY", identity.privateKey.encoded), arrayListOf(cert), cert))
        }

        override fun validatePublicKeyPIN(request: ValidatePublicKeyPINRequest, callback: IValidatePublicKeyPINCallback) =
            callback.onValidatePublicKeyPINCallback(ValidatePublicKeyPINResponse(true, null, request.correlationId,
                request.deviceId != null && pins[request.deviceId] != null && pins[request.deviceId] == request.x509Certificate))

        override fun invalidatePublicKeyPIN(request: InvalidatePublicKeyPINRequest, callback: IInvalidatePublicKeyPINCallback) {
            request.deviceId?.let { pins.remove(it) }
            callback.onInvalidatePublicKeyPINCallback(InvalidatePublicKeyPINResponse(true, null, request.correlationId))
        }

        override fun getPublicKeyPIN(request: GetPublicKeyPINRequest, callback: IGetPublicKeyPINCallback) =
            callback.onPublicKeyPINCallback(GetPublicKeyPINResponse(true, null, request.correlationId, Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(identity.certificate.publicKey.encoded), Base64.NO_WRAP)))

        override fun addTrustedPublicKeyPIN(request: AddTrustedPublicKeyPINRequest, callback: IAddTrustedPublicKeyPINCallback) {
            if (request.deviceId != null && request.pkPIN != null) pins[request.deviceId] = request.pkPIN
            callback.onAddTrustedPublicKeyPINCallback(AddTrustedPublicKeyPINResponse(true, null, request.correlationId))
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder
}
