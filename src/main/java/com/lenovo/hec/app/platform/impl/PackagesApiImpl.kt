/*
 * Exposes the SDK's dependent package names as a flow of APIResponse values, provided as one
 * injected instance.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.app.platform.api.PackagesAPI
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PackagesApiImpl @Inject internal constructor(
    hecAppSdkApi: HECAppSDKAPI
) : PackagesAPI {
    private val sdk = hecAppSdkApi.sdk

    /**
     * The getter builds a new flow through wrapToFlow every time the property is read.
     */
    override val dependentPackageNames: Flow<APIResponse<List<String>>>
        get() = wrapToFlow {
        sdk.dependentPackageNames
    }
}
