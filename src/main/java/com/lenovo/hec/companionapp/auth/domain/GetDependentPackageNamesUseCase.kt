package com.lenovo.hec.companionapp.auth.domain

import android.content.Context
import android.content.pm.PackageManager

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.companionapp.auth.presentation.model.DependentPackagesData
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

import timber.log.Timber

class GetDependentPackageNamesUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) : BaseFlowUseCase<Unit, APIResponse<DependentPackagesData>>() {

    companion object {
        // here pairs of package names and version numbers of packages which are required by companion app also must be present
        private val dependencies: List<Pair<String, String>> = listOf(
            "com.lenovo.hecplatform.hecagent" to "22.12.01.86"
        )

        // companion app will enable/disable (or allow to install) packages with only this prefixes in their package names
        private val enabledDependenciesPrefixes = listOf(
            "com.lenovo.hecplatform.hecagent"
        )
    }

    /**
     * Emits a single Success; totalPackagesCount counts every listed dependency, not only those returned
     * for install.
     */
    override fun execute(params: Unit): Flow<APIResponse<DependentPackagesData>> {
        return flowOf(
            APIResponse.Success(
                DependentPackagesData(
                    packagesToInstall = checkDependencies(),
                    totalPackagesCount = dependencies.size
                )
            )
        )
    }

    private fun checkDependencies(): List<String> {
        val pkgManager = context.packageManager
        val installedPackages = pkgManager.getInstalledPackages(PackageManager.GET_META_DATA)
        val pkgList = mutableListOf<String>()
        dependencies.forEach {
            // A dependency with no installed match is treated as needing install.
            val pkg = installedPackages.firstOrNull { v -> v.packageName == it.first }
            Timber.e("### -> check update of ${it.first}? need ${it.second}, have ${pkg?.versionName}")
            if (pkg == null) {
                checkAndAddPackageToInstall(pkgList, it.first)
            } else {
                val installedVer = pkg.versionName
                val curVer = installedVer.toIntArray()
                val nextVer = it.second.toIntArray()
                // compare version components from the most significant one
                for (i in nextVer.indices) {
                    if (nextVer[i] > curVer.getOrElse(i) { 0 }) {
                        checkAndAddPackageToInstall(pkgList, it.first)
                        break
                    }
                    // A lower required component means the installed one is newer; equal versions
                    // finish the loop without being added.
                    if (nextVer[i] < curVer.getOrElse(i) { 0 }) {
                        break
                    }
                }
            }
        }
        return pkgList
    }

    private fun checkAndAddPackageToInstall(pkgList: MutableList<String>, packageName: String) {
        // Packages outside the enabled prefixes are never added, even when missing or outdated.
        if (enabledDependenciesPrefixes.any { e -> packageName.startsWith(e) })
            pkgList.add(packageName)
    }

    private fun String.toIntArray(): List<Int> {
        // Non-digit characters are dropped per component, so "01" becomes 1 and "3b" becomes 3.
        return split(".").map { it.filter { c -> c.isDigit() }.toIntOrNull() ?: 0 }
    }
}
