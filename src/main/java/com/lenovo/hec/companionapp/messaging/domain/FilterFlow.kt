/*
 * Wraps an upstream flow of id/connected pairs so that each collector receives them through
 * FilterCollector, which drops pairs whose id is null.
 */
package com.lenovo.hec.companionapp.messaging.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilterFlow(private val upstream: Flow<Pair<String?, Boolean>>) :
    Flow<Pair<String?, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<String?, Boolean>>) {
        upstream.collect(FilterCollector(collector))
    }

}
