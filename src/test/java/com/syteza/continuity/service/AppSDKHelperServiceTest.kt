/*
 * Checks the helper service's binder from a client's side. The service is created under
 * Robolectric, its onBind result is wrapped as the AIDL interface, and a listener registered on it
 * records each sign-in state it receives. The first test asks for the state by publishing a
 * formatted message and waits for the answer. The second destroys the service first and expects a
 * state update to reach no listener. AppSDKHelper is initialized before the service binds and
 * released after every test.
 */
package com.syteza.continuity.service

import android.app.Application
import android.os.Looper
import com.lenovo.hec.app.platform.impl.AppSDKApiImpl
import com.lenovo.hec.app.platform.impl.HECAppSDKApiImpl
import com.lenovo.hecplatform.sdk.app.HECAppSDKTest.Companion.installAgent
import com.lenovo.hecplatform.sdk.app.messages.NotifyEvent
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResult
import com.syteza.continuity.board.FSDeviceInfo
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.impl.AppSDKHelper_Factory
import com.syteza.continuity.board.util.BoardUtils
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Another app binds the helper service and hears the sign-in state through its listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppSDKHelperServiceTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun release() = AppSDKHelper.release()

    @Test
    fun boundAppAsksForTheSignInStateAndHearsIt() {
        installAgent(app)
        AppSDKHelper.initialize(AppSDKHelper_Factory.newInstance(app, AppSDKApiImpl(HECAppSDKApiImpl(app))))
        val intent = AppSDKHelperService.getIntent()
        // onBind is called directly instead of through bindService, and its binder is wrapped as
        // the interface a client would use.
        val helper = IHelperBinder.Stub.asInterface(Robolectric.buildService(AppSDKHelperService::class.java, intent).create().get().onBind(intent))
        // The list is thread-safe because the callback can run on a thread other than the test's.
        val states = CopyOnWriteArrayList<Boolean>()
        helper.registerEventListener(object : IHelperEventListener.Stub() {
            override fun onReceiveDeviceList(list: List<FSDeviceInfo>) {}
            override fun onReceiveDeviceList2(list: List<DeviceDiscoveryResult>) {}
            override fun onReceiveUserLoggedInState(isLoggedIn: Boolean) { states.add(isLoggedIn) }
            override fun onUserSessionStarted() {}
            override fun onPluginEventNotify(evt: NotifyEvent?) {}
        })

        // The message is built from two keys with the values 2 and 111, and the answer comes back
        // through onReceiveUserLoggedInState.
        helper.publishMessage(BoardUtils.formatMessage(arrayOf("type", "command_type"), arrayOf<Any>(2, 111)))

        // Polls for up to 10 s until a state arrives, running main-looper work and sleeping 10 ms
        // each round; the last state received must be false.
        val end = System.currentTimeMillis() + 10_000
        while (states.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(states.isNotEmpty())
        assertEquals(false, states.last())
    }

    @Test
    fun aDestroyedServiceNoLongerPassesTheSignInStateOn() {
        installAgent(app)
        AppSDKHelper.initialize(AppSDKHelper_Factory.newInstance(app, AppSDKApiImpl(HECAppSDKApiImpl(app))))
        val intent = AppSDKHelperService.getIntent()
        val service = Robolectric.buildService(AppSDKHelperService::class.java, intent).create()
        val states = CopyOnWriteArrayList<Boolean>()
        IHelperBinder.Stub.asInterface(service.get().onBind(intent)).registerEventListener(object : IHelperEventListener.Stub() {
            override fun onReceiveDeviceList(list: List<FSDeviceInfo>) {}
            override fun onReceiveDeviceList2(list: List<DeviceDiscoveryResult>) {}
            override fun onReceiveUserLoggedInState(isLoggedIn: Boolean) { states.add(isLoggedIn) }
            override fun onUserSessionStarted() {}
            override fun onPluginEventNotify(evt: NotifyEvent?) {}
        })

        // destroy runs the service's onDestroy. The state update right after it must leave the
        // list empty, and this is checked at once without waiting.
        service.destroy()
        AppSDKHelper.getInstance().updateUserLoggedInState(true)
        assertTrue(states.isEmpty())
    }
}
