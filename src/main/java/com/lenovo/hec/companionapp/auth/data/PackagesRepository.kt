/*
 * Exposes the package names the platform reports as dependencies, returning the packages API flow
 * unchanged with no filtering or caching.
 */
package com.lenovo.hec.companionapp.auth.data

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.PackagesAPI
import com.lenovo.hec.companionapp.auth.domain.IPackagesRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

@Singleton
class PackagesRepository @Inject constructor(
    private val packagesApi: PackagesAPI
) : IPackagesRepository {
    override fun getDependentPackageNames(): Flow<APIResponse<List<String>>> {
        return packagesApi.dependentPackageNames
    }
}
