package com.lenovo.hec.companionapp.auth

import android.app.Application
import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.UserLoginState
import com.lenovo.hec.app.platform.impl.AuthApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hec.companionapp.auth.data.AuthRepository
import com.lenovo.hec.companionapp.auth.domain.InitPlatformStatus
import com.lenovo.hecplatform.hecagent.IpcAgentService
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.await
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Companion side: the auth repository's platform start, sign-in URL and session through the platform API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryTest {

    @Test
    fun initialisesThePlatformAndSignsIn() {
        val app: Application = RuntimeEnvironment.getApplication()
        IpcAgentService.signedInUser = null
        installAgent(app)
        val platform = HECAppSDKApiImpl(app)
        val repo = AuthRepository(platform, AuthApiImpl(platform))

        assertEquals(InitPlatformStatus.SUCCESS, await { repo.initPlatform().first() })
        assertEquals(APIResponse.Success(UserLoginState.Undefined), await { repo.isUserLoggedIn().first() })
        val url = (await { repo.getLoginUrl("HEC", "hec") .first() } as APIResponse.Success).value
        assertEquals(APIResponse.Success(Unit), await { repo.startUserSession(url).first() })
        assertEquals(APIResponse.Success(UserLoginState.LoggedIn), await { repo.isUserLoggedIn().first() })
    }

    @Test
    fun reportsAnErrorWithoutTheAgentApp() {
        val platform = HECAppSDKApiImpl(RuntimeEnvironment.getApplication())
        assertEquals(InitPlatformStatus.ERROR, await { AuthRepository(platform, AuthApiImpl(platform)).initPlatform().first() })
    }
}
