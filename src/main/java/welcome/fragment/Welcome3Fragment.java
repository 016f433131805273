/*
 * Builds the permissions welcome page. onCreateView inflates the binding and wires the click
 * handlers, and onResume refreshes checkbox and row state each time the page comes back, such as
 * after returning from a settings screen. A core feature flag decides whether the core and app
 * permission rows ask the core package for a permission or open system settings. The privacy
 * checkbox pushes its state into a ConnectStateViewModel owned by the application object. PRC
 * devices get a separate privacy layout with an inline clickable link.
 */
package welcome.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.PermissionsWelcomeBinding;
import app.util.AppLog;
import app.util.HelpUtils;
import app.util.PermissionUtils;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.readyfor.plugin.appstreaming.R;

import viewmodel.ConnectStateViewModel;

public class Welcome3Fragment extends Fragment {
    private static final String TAG = "Welcome3Fragment";
    /**
     * Set in onCreateView; setUpViews, updatePermissionState and onResume all dereference it, so
     * they rely on the view having been inflated first.
     */
    private PermissionsWelcomeBinding binding;

    private void setUpViews() {
        binding.coreNameText.setText(DesktopUtils.getApkName(getActivity(), "com.motorola.mobiledesktop.core"));

        binding.corePermissionLayout.setOnClickListener(v -> {
            AppLog.debug(TAG, "corePermissionLl onClick");
            // The flag selects between a permission request relayed through the core package and
            // the core app's settings screen.
            if (MotoDesktopCoreFeature.unassignedAidlFlag) {
                PermissionUtils.requestPermissionFromCore(getActivity(), "com.motorola.mobiledesktop.core");
            } else {
                PermissionUtils.openCoreAppSettings(getActivity());
            }
        });
        binding.appPermissionLayout.setOnClickListener(v -> {
            AppLog.debug(TAG, "appPermissionLl onClick");
            if (MotoDesktopCoreFeature.unassignedAidlFlag) {
                PermissionUtils.requestPermissionFromCore(getActivity(), getActivity().getPackageName());
            } else {
                PermissionUtils.openAppSettings(getActivity());
            }
        });
        // Opens the system all-files-access screen; the storage row is hidden by
        // updatePermissionState once that access is granted.
        binding.switchText.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)));

        binding.helperContentPolicyText.setOnClickListener(v -> HelpUtils.openPrivacyPolicy(getContext()));

        // Using the application as the store owner lets the model outlive this fragment and be
        // shared with other screens that request it the same way.
        ConnectStateViewModel connectViewModel = new ViewModelProvider((MobileDesktopApplication) getActivity().getApplicationContext(),
                new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(ConnectStateViewModel.class);

        binding.privacyPolicyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppLog.debug(TAG, "setOnCheckedChangeListener  " + isChecked);
            connectViewModel.setState(isChecked);
        });


        // Visibility is set here and again in updatePermissionState on every resume, so both
        // places must agree.
        boolean isPrcDevice = DesktopUtils.isPrcDevice();
        if (isPrcDevice) {
            applyPrivacyLink();
        }
        binding.rowLayout.setVisibility(isPrcDevice ? View.GONE : View.VISIBLE);
        binding.prcLayout.setVisibility(isPrcDevice ? View.VISIBLE : View.GONE);
        // Toggling the checkbox from the text also fires the checked-change listener, so the view
        // model is updated either way.
        binding.privacyPolicyText.setOnClickListener(v -> {
            binding.privacyPolicyCheck.setChecked(!binding.privacyPolicyCheck.isChecked());
        });
    }

    private void updatePermissionState() {
        // Environment.isExternalStorageManager reports all-files access, and the row stays visible
        // until it is granted.
        binding.storageLayout.setVisibility(Environment.isExternalStorageManager() ? View.GONE : View.VISIBLE);

        boolean isPrcDevice = DesktopUtils.isPrcDevice();
        binding.rowLayout.setVisibility(isPrcDevice ? View.GONE : View.VISIBLE);
        binding.prcLayout.setVisibility(isPrcDevice ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = PermissionsWelcomeBinding.inflate(getLayoutInflater());

        setUpViews();

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isLocationPermissionGranted = PermissionUtils.hasFineLocationPermission(getContext());
        AppLog.debug(TAG, "onResume isLocationPermissionGranted=" + isLocationPermissionGranted);
        boolean isCoreBluetoothPermissionGranted = PermissionUtils.hasBluetoothConnectPermission(getContext());
        AppLog.debug(TAG, "onResume isCoreBluetoothPermissionGranted=" + isCoreBluetoothPermissionGranted);
        // The core checkbox is checked only when both the location and the Bluetooth connect
        // checks pass.
        binding.corePermissionCheck.setChecked(isLocationPermissionGranted && isCoreBluetoothPermissionGranted);

        // The app row reflects only the BLUETOOTH_CONNECT runtime permission.
        boolean isAppBluetoothPermissionGranted = PermissionUtils.isPermissionGranted(getContext(), Manifest.permission.BLUETOOTH_CONNECT);
        AppLog.debug(TAG, "onResume isAppBluetoothPermissionGranted=" + isAppBluetoothPermissionGranted);
        binding.appPermissionCheck.setChecked(isAppBluetoothPermissionGranted);

        updatePermissionState();
    }

    private void applyPrivacyLink() {
        String prcPrivacyContent = getString(R.string.welcome_app_prc_permission_des);
        try {
            String privacyKeyWord = getString(R.string.privacy_statement_file_name);
            // If the keyword is absent, indexOf returns -1 and setSpan rejects the negative start;
            // the catch then shows the unstyled text.
            int start = prcPrivacyContent.indexOf(privacyKeyWord);
            int end = start + privacyKeyWord.length();
            Spannable span = new SpannableString(prcPrivacyContent);
            span.setSpan(new PrivacyLinkSpan(getContext().getColor(R.color.colorAccent)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            binding.prcPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight removes the pressed background on the link.
            binding.prcPrivacyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            binding.prcPrivacyText.setText(span);
        } catch (Exception ex) {
            binding.prcPrivacyText.setText(prcPrivacyContent);
            AppLog.error(TAG, "changePrcPrivacyTextColor exception ", ex);
        }
    }

    /**
     * Inner (non-static) class, so onClick uses the enclosing fragment's getContext.
     */
    private class PrivacyLinkSpan extends ClickableSpan {
        private int color;

        public PrivacyLinkSpan(int color) {
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            HelpUtils.openPrivacyPolicy(getContext());
        }

        /**
         * Draws the link in the given color without underline
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(color);
        }
    } /* end of PrivacyLinkSpan class */
}
