/*
 * Combines a device id and a connected flag into one pair unchanged, so a null id still passes.
 */
package com.lenovo.hec.companionapp.messaging.domain

internal class CreateFlowPairLambda : suspend (String?, Boolean) -> Pair<String?, Boolean> {
    override suspend operator fun invoke(deviceId: String?, connected: Boolean): Pair<String?, Boolean> {
        return Pair(deviceId, connected)
    }
}
