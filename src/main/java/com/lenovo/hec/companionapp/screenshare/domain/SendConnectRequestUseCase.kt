/*
 * Serializes a connect request to JSON with Gson and sends it through the messaging repository, on
 * a topic built from the request's serverId.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.google.gson.Gson
import com.lenovo.hec.companionapp.base.usecase.BaseSuspendUseCase
import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository
import com.lenovo.hec.companionapp.screenshare.domain.model.ConnectRequestPacket
import javax.inject.Inject
import timber.log.Timber

class SendConnectRequestUseCase @Inject constructor(
    private val repo: IMessagingRepository
) : BaseSuspendUseCase<ConnectRequestPacket, Unit>() {

    private val gson = Gson()

    override suspend fun execute(params: ConnectRequestPacket) {
        // The doubled backslashes give single backslash separators, so serverId 42 yields
        // \loc\groupid\42\screenshare\notifications.
        val topic =
            "\\loc\\groupid\\%s\\screenshare\\notifications".format(params.serverId)

        val payload = gson.toJson(params)
        Timber.d("###: SendConnectRequest topic=$topic, payload=$payload")

        repo.send(topic, payload)
    }
}
