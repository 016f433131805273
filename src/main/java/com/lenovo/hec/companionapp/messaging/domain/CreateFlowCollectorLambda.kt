package com.lenovo.hec.companionapp.messaging.domain

import kotlinx.coroutines.flow.FlowCollector

// Body of an empty flow: emits nothing.
internal class CreateFlowCollectorLambda : suspend (FlowCollector<ScreenShareConnectionInfo?>) -> Unit {
    /**
     * Returns without emitting, so the flow completes at once.
     */
    override suspend operator fun invoke(collector: FlowCollector<ScreenShareConnectionInfo?>) {

    }
}
