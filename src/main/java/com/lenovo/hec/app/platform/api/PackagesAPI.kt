/*
 * Exposes dependent package names as a flow of success-or-error responses.
 */
package com.lenovo.hec.app.platform.api

import kotlinx.coroutines.flow.Flow

interface PackagesAPI {
    val dependentPackageNames: Flow<APIResponse<List<String>>>
}
