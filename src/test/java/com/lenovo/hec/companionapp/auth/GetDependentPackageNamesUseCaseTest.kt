package com.lenovo.hec.companionapp.auth

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.companionapp.auth.domain.GetDependentPackageNamesUseCase
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.await
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The launch gate's dependent-package check: a missing or older agent app is offered for install, a current one is not. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetDependentPackageNamesUseCaseTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun packagesToInstall() =
        (await { GetDependentPackageNamesUseCase(app).invoke(Unit).first() } as APIResponse.Success).value.packagesToInstall

    private fun installAgent(version: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.lenovo.hecplatform.hecagent"
        versionName = version
        applicationInfo = ApplicationInfo().apply { packageName = "com.lenovo.hecplatform.hecagent" }
    })

    @Test
    fun offersAMissingOrOlderAgentForInstall() {
        assertEquals(listOf("com.lenovo.hecplatform.hecagent"), packagesToInstall())
        installAgent("22.11.30.99")
        assertEquals(listOf("com.lenovo.hecplatform.hecagent"), packagesToInstall())
        installAgent("22.12.1.86")
        assertEquals(emptyList<String>(), packagesToInstall())
    }

    @Test
    fun comparesAgentVersionsWithFewerOrTextualParts() {
        installAgent("22.12")
        assertEquals(listOf("com.lenovo.hecplatform.hecagent"), packagesToInstall())
        installAgent("23.1.0.beta")
        assertEquals(emptyList<String>(), packagesToInstall())
    }
}
