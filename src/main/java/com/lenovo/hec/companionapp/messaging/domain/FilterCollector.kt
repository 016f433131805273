package com.lenovo.hec.companionapp.messaging.domain

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the pairs that carry a device id.
class FilterCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws for any value that is not a Pair.
        if ((value as Pair<*, *>).first == null) return
        downstream.emit(value)
    }

}
