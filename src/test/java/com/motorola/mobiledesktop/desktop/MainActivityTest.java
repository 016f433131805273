/*
 * Robolectric tests of the launcher and the screens it leads to. launch() runs MainActivity until
 * it finishes and returns the intent it started, which the tests then build as the next activity.
 * A shared-preferences flag picks the first-run or later route. MotoDesktopCoreFeature's static
 * flags pick the home screen or setup sheet, which is why the @After hook and the cable test put
 * those flags back. The walk test chains open, tap and assertUsable across screens on a fixed
 * phone-sized configuration, and it hands each screen to ScreenCheck.png under an md- prefixed
 * name.
 */
package com.motorola.mobiledesktop.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.motorola.bleservice.MotoBleService;
import com.motorola.mobiledesktop.FreshCore;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.ScreenCheck;
import com.motorola.mobiledesktop.ShowDialogUseActivity;
import com.motorola.mobiledesktop.connectivity.ConnectionConfirmActivity;
import com.motorola.mobiledesktop.connectivity.bean.RemoteClient;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.service.dialog.FileTransferNotifyUnpairDialogActivity;
import com.motorola.mobiledesktop.desktop.welcome.WelcomeActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher routes a first run to the welcome pages, later runs to a home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    private Application app;

    @Before
    public void startOnAPhone() {
        // As on a phone, the sticky USB state (cable out) and the shared storage are there before the app starts.
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        system.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        ShadowEnvironment.addExternalDir("emulated/0");
        // The application is asked for last, so under the lazy-load setting it is built after the
        // broadcast and storage exist.
        app = ApplicationProvider.getApplicationContext();
    }

    @After
    public void resetDisplaySupport() {
        // The flag is static and outlives the test, so it is reset here. Otherwise display support
        // would change which home screen the next test's launch picks.
        MotoDesktopCoreFeature.miracastSupported = false;
    }

    private Intent launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity only routes: it finishes during setup, and the activity it started is the
        // route taken.
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    private void notFirstRun() {
        // commit writes synchronously, so the flag is in place before the next launch() reads it.
        app.getSharedPreferences("mobile_desktop", Context.MODE_PRIVATE).edit()
                .putBoolean("first_time_launch", false).commit();
    }

    @Test
    public void firstRunOpensWelcomeAndReportsTheLaunch() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The check-in goes out on CheckinManager's own thread.
        Intent checkin = null;
        // Polls up to 100 times with 20 ms sleeps, about 2 s. If the broadcast never comes,
        // checkin stays null and the next assertion throws a NullPointerException.
        for (int i = 0; i < 100 && checkin == null; i++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (intent.hasExtra("rf_launch")) {
                    checkin = intent;
                }
            }
            SystemClock.sleep(20);
        }
        assertEquals("com.motorola.motocare.trigger.READY_FOR", checkin.getAction());
        assertEquals("com.motorola.motocare", checkin.getPackage());
    }

    @Test
    public void laterRunOpensThePcHomeScreen() {
        notFirstRun();
        Intent next = launch();
        assertEquals(PcFeatureActivity.class.getName(), next.getComponent().getClassName());
        PcFeatureActivity home = Robolectric.buildActivity(PcFeatureActivity.class, next).setup().get();
        // Being shown, not just built, means the home screen laid out its default content.
        assertTrue(home.getDefaultView().isShown());
    }

    @Test
    public void displaySupportOpensThePcAndDisplayHomeScreen() {
        notFirstRun();
        MotoDesktopCoreFeature.miracastSupported = true;
        Intent next = launch();
        assertEquals(PcAndDisplayFeatureActivity.class.getName(), next.getComponent().getClassName());
        PcAndDisplayFeatureActivity home = Robolectric.buildActivity(PcAndDisplayFeatureActivity.class, next).setup().get();
        // The PC guide text starts the tutorial, and the tutorial must be told to show the pc
        // type.
        home.findViewById(R.id.pcGuideTv).performClick();
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals("pc", tutorial.getStringExtra("tutorial_type"));
    }

    @Test
    public void pcScreenShowsTheChosenService() {
        // Service type 3 must give the webcam title, as asserted below.
        Intent intent = new Intent(app, PcActivity.class).putExtra("service_type", 3);
        PcActivity pc = Robolectric.buildActivity(PcActivity.class, intent).setup().get();
        TextView title = pc.findViewById(R.id.title_tv);
        assertEquals(app.getString(R.string.main_service_webcam), title.getText().toString());
    }

    /**
     * On a phone-sized screen, each screen reached from the start shows a word or an icon on every control its code
     * listens to, each such control has a size, and a tap on a row's label reaches the row's listener.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void everyScreenFromTheStartShowsAndReachesItsControls() throws Exception {
        Activity welcome = open(launch());
        ViewPager2 pages = welcome.findViewById(R.id.viewPager);
        // findFaults skips views that are not shown, so each page is made current without
        // animation before it is checked.
        for (int page = 0; page < pages.getAdapter().getItemCount(); page++) {
            pages.setCurrentItem(page, false);
            assertUsable(welcome);
        }
        // Rendered on the last page, where the loop left the pager.
        render(welcome, "welcome-permissions");

        notFirstRun();
        // From here on, launches skip the welcome pages; this home screen is checked before any
        // permission is granted.
        assertUsable(open(launch()));
        // With the permissions that app and core service ask for, the home screen shows the service cards.
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.CAMERA};
        shadowOf(app).grantPermissions(asked);
        // The core package is installed with one GRANTED flag per asked permission, so a query of
        // its PackageInfo reports each of them as granted.
        PackageInfo core = new PackageInfo();
        core.packageName = "com.motorola.mobiledesktop.core";
        core.requestedPermissions = asked;
        core.requestedPermissionsFlags = new int[asked.length];
        Arrays.fill(core.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(core);
        // Discovery then binds the app's own BLE service, as on a phone.
        Intent bleBind = new Intent("com.motorola.action.BLE_SERVICE").setPackage("com.motorola.mobiledesktop");
        // Binding this intent now connects to a MotoBleService built and created here, whose
        // binder is what the app receives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bleBind, new ComponentName(app, MotoBleService.class),
                Robolectric.buildService(MotoBleService.class).create().get().onBind(bleBind));
        Activity home = open(launch());
        assertTrue(home.findViewById(R.id.cvDesktopTitle).isShown());
        assertUsable(home);
        assertTitled(home, app.getString(R.string.app_name));
        render(home, "pc-feature");
        // Tapping through touch dispatch, unlike performClick, fails when the label is covered or
        // scrolled out of reach.
        tap(home.findViewById(R.id.desktopTitleTv));
        Activity desktop = open(shadowOf(home).getNextStartedActivity());
        assertEquals(PcActivity.class, desktop.getClass());
        assertUsable(desktop);
        // PcActivity's title is whatever its code set on its action bar, so the expected title is
        // read back from there.
        assertTitled(desktop, ((AppCompatActivity) desktop).getSupportActionBar().getTitle());
        // The settings entry is chosen by handing the menu item straight to onOptionsItemSelected;
        // no menu is opened.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Activity settings = open(shadowOf(home).getNextStartedActivity());
        assertUsable(settings);
        assertTitled(settings, app.getString(R.string.menu_settings));
        render(settings, "settings");
        ((AppBarLayout) settings.findViewById(R.id.customAppbar)).setExpanded(false, false);
        // Lets the collapse of the app bar settle so the collapsed layout is what gets drawn.
        ShadowLooper.idleMainLooper();
        render(settings, "settings-collapsed");
        // Child 0 of the row is its label, and the tap on it must reach the row's listener.
        tap(((ViewGroup) settings.findViewById(R.id.allowUnionUnpairedll)).getChildAt(0));
        Activity share = open(shadowOf(settings).getNextStartedActivity());
        assertUsable(share);
        assertTitled(share, app.getString(R.string.app_name));
        // The share screen's switch must flip when its label is tapped, not only when the switch
        // itself is tapped.
        tapTogglesSwitch(share, R.id.fileUnionTransferSwitchTv, R.id.fileUnionTransferSwitch);
        render(share, "share-switch");
        // The settings activity is still alive after the share screen opened, so its next row is
        // tapped and the next started activity is the notification screen.
        tap(((ViewGroup) settings.findViewById(R.id.manage_pc_notification_ll)).getChildAt(0));
        Activity notifications = open(shadowOf(settings).getNextStartedActivity());
        assertUsable(notifications);
        tapTogglesSwitch(notifications, R.id.all_tv, R.id.all_cb);
        render(notifications, "notifications");

        // With display support on, the next launch goes to the combined home; the @After hook
        // turns it off again.
        MotoDesktopCoreFeature.miracastSupported = true;
        Activity both = open(launch());
        assertUsable(both);
        assertTitled(both, app.getString(R.string.app_name));
        render(both, "pc-and-display-feature");
        tap(both.findViewById(R.id.pcTitleTv));
        // The PC card on the combined home must lead to the PC-only home.
        assertEquals(PcFeatureActivity.class.getName(), shadowOf(both).getNextStartedActivity().getComponent().getClassName());

        assertUsable(open(new Intent("com.motorola.mobiledesktop.action.OPEN_ACTIVITY_DIALOG")
                .setClass(app, ShowDialogUseActivity.class).putExtra("message", "PC locked")));
        // The confirm screen reads its client as Gson JSON. The device id is an opaque string
        // carried as is, and service 1 is the service asked for.
        RemoteClient<?> pc = new RemoteClient<>();
        pc.setDeviceId("UEMtMDE=");
        pc.setDeviceName("Office PC");
        pc.setServiceId(1);
        assertUsable(open(new Intent(app, FileTransferNotifyUnpairDialogActivity.class)));
        Activity confirm = open(new Intent(app, ConnectionConfirmActivity.class).putExtra("client", new Gson().toJson(pc)));
        assertUsable(confirm);
        render(confirm, "trust-confirm");
    }

    private Activity open(Intent intent) throws Exception {
        // The class is loaded by the name in the intent, so any started intent can be opened.
        // setup plus visible attaches the window, so views get real sizes for the checks.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tapTogglesSwitch(Activity screen, int label, int switchId) {
        CompoundButton toggle = screen.findViewById(switchId);
        // Compares against the state before the tap, so the check holds whichever way the switch
        // starts.
        boolean before = toggle.isChecked();
        tap(screen.findViewById(label));
        assertNotEquals(before, toggle.isChecked());
    }

    /** A finger's tap at the middle of the view, scrolled into sight first, as the window gets it. */
    private static void tap(View view) {
        // A rectangle in the view's own coordinates asks its scrolling parents to bring the whole
        // view into sight at once, before its window position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a view at (20, 300) in the window, sized 100x40, is tapped at (70, 320).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events go to the root view, so the window's own hit testing decides which view
        // receives them. The up event comes 50 ms after the down and at the same point, so it
        // stays a tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void assertUsable(Activity screen) {
        ShadowLooper.idleMainLooper();
        List<String> faults = new ArrayList<>();
        findFaults(screen.getWindow().getDecorView(), faults);
        // An empty list is expected. The screen's class name labels a failure, and each entry
        // names a faulty control with its size.
        assertEquals(screen.getClass().getSimpleName(), new ArrayList<String>(), faults);
    }

    private static void findFaults(View view, List<String> faults) {
        // A view that is not shown is skipped with all its children, since isShown is false under
        // any hidden parent.
        if (!view.isShown()) {
            return;
        }
        // A view with a click listener is a fault when its width or height is zero or when
        // ScreenCheck.shows is false for it.
        if (view.hasOnClickListeners() && (view.getWidth() == 0 || view.getHeight() == 0 || !ScreenCheck.shows(view))) {
            // Views without a positive id are named by toString, since getResourceEntryName needs
            // a resource id.
            faults.add((view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString())
                    + " " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findFaults(((ViewGroup) view).getChildAt(i), faults);
            }
        }
    }

    /** The screen's collapsing app bar draws the title its code set, with room for it. */
    private static void assertTitled(Activity screen, CharSequence title) {
        ScreenCheck.titled(screen.findViewById(R.id.customAppbar), title);
    }

    private static void render(Activity screen, String name) throws Exception {
        // All renders share the md- prefix, followed by the screen's name.
        ScreenCheck.png(screen, "md-" + name);
    }

    /**
     * The sheet the system opens when a cable meets a PC shows only the sheet of its connect state, in full and
     * with working controls: connecting, then the tutorial when no PC answers in time, or the failure when the
     * cable's share group is not up.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cableSetupShowsOnlyTheSheetOfItsState() throws Exception {
        // Nothing is connected and the core offers no cable link (earlier tests' monitor and core may have)
        FreshCore.drop(ConnectStateManager.class);
        // The two AIDL level flags are static, so they are saved here and put back once the second
        // setup is built.
        boolean level30 = MotoDesktopCoreFeature.aidlLevel30Supported, level36 = MotoDesktopCoreFeature.aidlLevel36Supported;
        // With both levels off, the first setup gets no cable link from the core, so it starts on
        // the connecting sheet.
        MotoDesktopCoreFeature.aidlLevel30Supported = MotoDesktopCoreFeature.aidlLevel36Supported = false;
        ActivityController<ExternalSetupActivity> setup = Robolectric.buildActivity(ExternalSetupActivity.class).setup().visible();
        assertOnlySheet(setup.get(), R.id.external_connecting_ll, "connecting");
        // Sixty seconds of main-looper time pass with no real waiting, so the no-answer path can
        // take the setup to its tutorial sheet.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertOnlySheet(setup.get(), R.id.external_tutorial, "tutorial");
        setup.destroy();  // its view model stops listening for the PC
        // With both levels on, the second setup takes the path that ends on the failure sheet.
        MotoDesktopCoreFeature.aidlLevel30Supported = MotoDesktopCoreFeature.aidlLevel36Supported = true;
        ActivityController<ExternalSetupActivity> failed = Robolectric.buildActivity(ExternalSetupActivity.class).setup().visible();
        // The flags are restored right after setup, before any test code that could throw, so
        // later tests see the saved values.
        MotoDesktopCoreFeature.aidlLevel30Supported = level30;
        MotoDesktopCoreFeature.aidlLevel36Supported = level36;
        assertOnlySheet(failed.get(), R.id.external_connect_failed_ll, "failed");
        failed.destroy();
    }

    private static void assertOnlySheet(Activity setup, int shown, String name) throws Exception {
        // One second of looper time lets the sheet switch and layout settle before rendering and
        // measuring.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        render(setup, "external-setup-" + name);
        assertFalse(setup.isFinishing());
        // For each sheet, the visible height must equal the full height for the expected sheet and
        // zero for the others; a false from getGlobalVisibleRect counts as zero. Example: a 400 px
        // sheet that is half clipped reports 200 and fails.
        for (int id : new int[] {R.id.external_connecting_ll, R.id.external_connect_failed_ll, R.id.external_tutorial}) {
            View sheet = setup.findViewById(id);
            Rect seen = new Rect();
            boolean visible = sheet.getGlobalVisibleRect(seen);
            assertEquals(name + " " + sheet.getResources().getResourceEntryName(id), id == shown ? sheet.getHeight() : 0,
                    visible ? seen.height() : 0);
        }
        View sheet = setup.findViewById(shown);
        // Every sheet's close control must be usable; only the tutorial also has the install-link
        // and open buttons.
        ScreenCheck.usable(sheet.findViewById(R.id.usb_bottom_close));
        if (shown == R.id.external_tutorial) {
            ScreenCheck.usable(sheet.findViewById(R.id.send_install_link), sheet.findViewById(R.id.open_ready_for));
        }
    }
}
