/*
 * Holds the package names still to install together with a total package count.
 */
package com.lenovo.hec.companionapp.auth.presentation.model

data class DependentPackagesData(
    val packagesToInstall: List<String>,
    val totalPackagesCount: Int
)
