/*
 * Contract for fetching the platform's dependent package names as a flow.
 */
package com.lenovo.hec.companionapp.auth.domain

import com.lenovo.hec.app.platform.api.APIResponse

import kotlinx.coroutines.flow.Flow

interface IPackagesRepository {
    fun getDependentPackageNames(): Flow<APIResponse<List<String>>>
}
