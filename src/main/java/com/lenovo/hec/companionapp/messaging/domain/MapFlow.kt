/*
 * Maps a flow of packet/device id pairs to screen share info: each collect starts the upstream
 * collection through a new MapCollector.
 */
package com.lenovo.hec.companionapp.messaging.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapFlow(
    private val upstream: Flow<Pair<BasePacket, String>>,
    private val useCase: ListenScreenSharingUseCase
) : Flow<ScreenShareConnectionInfo> {
    override suspend fun collect(collector: FlowCollector<ScreenShareConnectionInfo>) {
        upstream.collect(MapCollector(collector, useCase))
    }
}
