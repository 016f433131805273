/*
 * Inflates each named view binding by reflection into a throwaway FrameLayout under a Robolectric
 * activity, and records every failure by its root cause. The test then asserts that no failures
 * remain. A binding whose class, or a class it needs, cannot be found is only printed, so the
 * check covers just the bindings present in the build.
 */
package app.binding;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.motorola.readyfor.plugin.appstreaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Every binding that inflates its own layout finds each view it binds, with the type it binds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BindingLayoutsTest {

    @Test
    public void everyLayoutBindsItsViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The app theme is set before inflating, so layouts that resolve theme attributes can find
        // them.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        String[] names = {"ActivityDisplay", "ActivityPcFeature", "AppLoading", "CliItem", "CliMainItem", "CliNoSupport",
                "DeviceConnecting", "DeviceListDialog", "ViewDeviceListTwoLineItem", "DialogDeviceListItem", "DisplayConnected",
                "ExternalSetup", "FileReceiveProgress", "FragmentWireless", "ItemAppInfo", "ItemFileReceiveProgress",
                "KeepPairing", "ManagePcNotification", "NotifyDialog", "OpenedAppListItem", "PairedDeviceItem", "PcActivity",
                "PcAndDisplayFeature", "PcDeviceListItem", "PcPanelItem", "PcPanelSettings", "PcPanelSettingsItem",
                "PermissionsWelcome", "Phone2PcFilesTransfer", "Phone2PcItem", "Settings", "ShareSwitch", "ShareSwitchItem",
                "TrustConfirm", "ViewPcDeviceListItemTwoLines", "ViewTrustedDeviceListItem", "Webcam", "WelcomeActivity",
                "Welcome", "WelcomeFragment1"};
        List<String> failed = new ArrayList<>();
        for (String name : names) {
            // Names already containing "Binding" are used as they are; any other gets the suffix,
            // so "Webcam" becomes app.binding.WebcamBinding.
            String cls = "app.binding." + (name.contains("Binding") ? name : name + "Binding");
            try {
                // Looks up the static inflate(LayoutInflater, ViewGroup, boolean) factory. A
                // parent is passed so layout params resolve, while false keeps the view from being
                // attached.
                Method inflate = Class.forName(cls).getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                inflate.invoke(null, inflater, new FrameLayout(activity), false);
            } catch (Exception e) {
                Throwable cause = e;
                // Reflection wraps errors in InvocationTargetException and inflation may wrap them
                // again, so the innermost cause is the one judged and reported.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // A binding or a custom view still left out of the build (excluded-sources.txt)
                // cannot be checked yet.
                if (cause instanceof ClassNotFoundException) {
                    System.out.println("not built yet: " + cls + " (" + cause.getMessage() + ")");
                } else {
                    failed.add(cls + ": " + cause);
                }
            }
        }
        // Comparing against an empty list makes a failing run print every broken binding at once.
        assertEquals(new ArrayList<String>(), failed);
    }
}
