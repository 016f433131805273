/*
 * Converts each packet/device id pair from upstream into screen share info through the use case's
 * handlePayload and emits it downstream, one result per packet.
 */
package com.lenovo.hec.companionapp.messaging.domain

import kotlinx.coroutines.flow.FlowCollector

class MapCollector<T>(
    private val downstream: FlowCollector<ScreenShareConnectionInfo>,
    private val useCase: ListenScreenSharingUseCase
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val pair = value as Pair<BasePacket, String>
        val basePacket = pair.first
        val deviceId = pair.second
        val shareConnectionInfo = useCase.handlePayload(basePacket, deviceId)
        downstream.emit(shareConnectionInfo)
    }

}
