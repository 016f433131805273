/*
 * Sends a persist-parameters packet as JSON: the topic comes from the packet's serverId, Gson
 * serializes the whole packet, and the repository sends that text to the topic.
 */
package com.lenovo.hec.companionapp.screenshare.domain

import com.google.gson.Gson
import com.lenovo.hec.companionapp.base.usecase.BaseSuspendUseCase
import com.lenovo.hec.companionapp.messaging.domain.IMessagingRepository
import com.lenovo.hec.companionapp.screenshare.domain.model.PersistParametersPacket
import javax.inject.Inject
import timber.log.Timber

class SendPersistParametersUseCase @Inject constructor(
    private val repo: IMessagingRepository,
) : BaseSuspendUseCase<PersistParametersPacket, Unit>() {

    private val gson = Gson()

    override suspend fun execute(params: PersistParametersPacket) {
        // The serverId fills the single %s, and each escaped double backslash in the constant is
        // one literal backslash in the topic.
        val to = String.format(SCREENSHARE_NOTIFICATION_TOPIC, params.serverId)
        val json = gson.toJson(params)
        Timber.d("###: SendPersistParameters topic=$to, payload=$json")
        repo.send(to, json)
    }

    companion object {
        private const val SCREENSHARE_NOTIFICATION_TOPIC = "\\loc\\groupid\\%s\\screenshare\\notifications"
    }
}
