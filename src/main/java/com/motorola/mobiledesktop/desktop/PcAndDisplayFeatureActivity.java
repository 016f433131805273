/*
 * Home screen offering the PC streaming features in a two-column grid and an external display
 * card. The view model feeds it feature items for the grid, display-state events that restyle the
 * display card, and connect-type and navigation values that open other screens. Tapping an enabled
 * grid item hands its service type to the view model, and connect-type values open the PC screen.
 * onCreate must inflate the binding before setupViewModel, which creates the adapter; listening
 * runs only between onResume and onPause.
 */
package com.motorola.mobiledesktop.desktop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;

import app.feature.FeatureStateItem;

import app.binding.PcAndDisplayFeatureBinding;

import com.google.gson.Gson;
import com.motorola.mobiledesktop.desktop.cli.CLIMainItemAdapter;
import com.motorola.mobiledesktop.desktop.display.DisplayActivity;
import com.motorola.mobiledesktop.desktop.pc.PcActivity;
import com.motorola.mobiledesktop.desktop.permissionandswitch.SwitchDialogManager;
import com.motorola.mobiledesktop.desktop.settings.SettingsActivity;
import com.motorola.mobiledesktop.desktop.tutorial.TutorialActivity;
import com.motorola.mobiledesktop.manager.CheckinManager;
import com.motorola.mobiledesktop.manager.ConnectStateManager;
import com.motorola.mobiledesktop.scan.CameraActivity;
import com.motorola.mobiledesktop.service.WebcamServiceHelper;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.transfer.viewmodel.PcAndDisplayFeatureActivityViewModel;

import app.util.AppLog;
import app.util.HelpUtils;

import java.util.ArrayList;
import java.util.List;

public class PcAndDisplayFeatureActivity extends BaseAppcompatActivity {
    private static final String tag = "PcAndDisplayFeatureActivity";
    private PcAndDisplayFeatureActivityViewModel viewModel;
    private PcAndDisplayFeatureBinding binding;
    private CLIMainItemAdapter adapter;
    /**
     * The adapter is built on this same list, and the device observer swaps its contents in place,
     * so the adapter always sees the current items.
     */
    private List<FeatureStateItem> featureItems = new ArrayList<>();

    @Override
    public View getDefaultView() {
        return binding.defaultContent.getRoot();
    }

    @Override
    public View getCustomView() {
        return binding.customContent.getRoot();
    }

    /**
     * Passes the tutorial kind under tutorial_type; the buttons here send pc or hdmi.
     */
    public void openTutorial(String type) {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("tutorial_type", type);
        startActivity(intent);
    }

    /**
     * Opens the PC screen with the given service type and records an experience check-in for that
     * same type.
     */
    private void openPcActivity(int serviceType) {
        Intent intent = new Intent(this, PcActivity.class);
        intent.putExtra("service_type", serviceType);
        startActivity(intent);
        CheckinManager.getInstance(this).sendExperience(serviceType);
    }

    private void goToDisplay() {
        Intent intent = new Intent(this, DisplayActivity.class);
        startActivity(intent);
    }

    private void setupClickListeners() {
        binding.defaultContent.pcTutorialButton.setOnClickListener(v -> {
            openTutorial("pc");
        });
        binding.defaultContent.displayTutorialButton.setOnClickListener(v -> {
            openTutorial("hdmi");
        });
        binding.defaultContent.pcFeatureButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, PcFeatureActivity.class);
            startActivity(intent);
        });
    }

    private void setupFeatureList() {
        adapter = new CLIMainItemAdapter(featureItems);

        binding.customContent.featureList.setLayoutManager(new GridLayoutManager(this, 2));
        binding.customContent.featureList.setAdapter(adapter);

        // The position indexes featureItems, the list the adapter shows. Taps on disabled items
        // are logged and ignored.
        adapter.setOnItemClickListener(position -> {
            AppLog.debug(tag, "OnItemClickListener");

            FeatureStateItem item = featureItems.get(position);
            if (!item.isEnable()) {
                AppLog.debug(tag, "OnItemClickListener item disable click");
                return;
            }

            viewModel.setDisplayState(item.getServiceType());
        });

        // Each connect-type value opens the PC screen with that value as its service_type.
        viewModel.getConnectType().observe(this, this::openPcActivity);

        viewModel.getDisplayState().observe(this,  item -> {
            // Only events for feature 10 (Wi-Fi Display) update the display card; others leave it
            // unchanged. State 0 shows the card enabled and 1 shows it disabled. Both keep a click
            // handler that refuses with a toast while RDP is connected. A value of 2 means
            // disabled by an administrator, and the click handler is removed.
            if (null != item && item.getId() == 10) {
                switch (item.getState()) {
                    case 0:
                    case 1: {
                        boolean enable = item.getState() == 0;
                        // States 0 and 1 share the same description. Only the card color, the
                        // enabled flags and the icon alpha (1 versus 0.38) differ.
                        @ColorRes int bgColor = enable ? R.color.feature_card_bg_enable : R.color.feature_card_bg_disable;
                        @StringRes int text = R.string.main_tv_or_display_description;

                        binding.defaultContent.displayCard.setCardBackgroundColor(getColor(bgColor));
                        binding.defaultContent.displayTitle.setEnabled(enable);
                        binding.defaultContent.displayDescription.setEnabled(enable);
                        binding.defaultContent.displayTutorialButton.setEnabled(enable);
                        binding.defaultContent.displayDescription.setText(text);
                        // The listener is reinstalled on every event and checks the RDP state at
                        // tap time, not when the event arrived.
                        binding.defaultContent.displayCard.setOnClickListener(v -> {
                            ConnectStateManager stateManager = ConnectStateManager.getInstance(this);
                            if (stateManager.isRdpConnected()) {
                                Toast.makeText(this, R.string.main_disable_reason_pc, Toast.LENGTH_SHORT).show();
                            } else {
                                goToDisplay();
                            }
                        } );
                        if (enable) {
                            binding.defaultContent.displayIcon.setAlpha(1f);
                        } else {
                            binding.defaultContent.displayIcon.setAlpha(0.38f);
                        }
                    }
                    break;
                    case 2: {
                        // Uses the same disabled color, flags and 0.38 alpha as state 1, with the
                        // administrator message instead.
                        binding.defaultContent.displayCard.setCardBackgroundColor(getColor(R.color.feature_card_bg_disable));
                        binding.defaultContent.displayTitle.setEnabled(false);
                        binding.defaultContent.displayDescription.setEnabled(false);
                        binding.defaultContent.displayTutorialButton.setEnabled(false);
                        binding.defaultContent.displayDescription.setText(R.string.main_admin_disable_common);
                        binding.defaultContent.displayCard.setOnClickListener(null);
                        binding.defaultContent.displayIcon.setAlpha(0.38f);
                    }
                    break;
                }
            }
        });

        // Logs the list as JSON via Gson, replaces the backing contents and redraws the whole
        // grid.
        viewModel.getConnectedDevices().observe(this, list -> {
            AppLog.debug(tag,  "getCliItemListLiveData observe " + new Gson().toJson(list));
            featureItems.clear();
            featureItems.addAll(list);
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Assigns the view model before setupFeatureList, which observes it. Navigation target 10, the
     * display feature id, opens the display screen, 99 opens the PC feature screen, and other
     * values are ignored.
     */
    private void setupViewModel() {
        viewModel = getViewModel(PcAndDisplayFeatureActivityViewModel.class);
        viewModel.getNavigateTarget().observe(this, displayState -> {
            switch (displayState) {
                case 10:
                    goToDisplay();
                    break;
                case 99:
                    startActivity(new Intent(this, PcFeatureActivity.class));
                    break;
            }
        });
        setupFeatureList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PcAndDisplayFeatureBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupClickListeners();
        setupViewModel();
    }

    @Override
    protected boolean isAppBarCollapsible() {
        return false;
    }

    @Override
    protected void setupOptionsMenu(@NonNull final Menu menu) {
        AppLog.debug(tag, "createCustomizeMenu");
        getMenuInflater().inflate(R.menu.toolbar_menu_desktop, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        AppLog.debug(tag, "onOptionsItemSelected:" + item.getItemId());
        int id = item.getItemId();
        if (id == R.id.menu_audio_routing) {
            HelpUtils.openMediaOutput(this);
        } else if (id == R.id.menu_privacy_policy) {
            HelpUtils.openPrivacyPolicy(this);
        } else if (id == R.id.menu_open_source_licenses) {
            HelpUtils.openOpenSourceLicenses(this);
        } else if (id == R.id.menu_help) {
            HelpUtils.openHelp(this);
        } else if (id == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_qrcode_scan) {
            WebcamServiceHelper webcamServiceHelper = WebcamServiceHelper.getInstance(this);
            int webcamConnectStatus = webcamServiceHelper.getConnectStatus();
            // 2: webcam currently in use
            if (2 == webcamConnectStatus) {
                // While the webcam is in use, the user must confirm that scanning stops it before
                // the camera screen opens; cancelling does nothing.
                SwitchDialogManager manager = new SwitchDialogManager();
                manager.showTwoButtonDialogWithResId(
                        this,
                        R.string.webcam_stop_tip,
                        R.string.dialog_continue,
                        R.string.cancel,
                        new SwitchDialogManager.DialogCallback() {
                            @Override
                            public void onConfirmed() {
                                Intent intent = new Intent(PcAndDisplayFeatureActivity.this, CameraActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            } else {
                Intent intent = new Intent(this, CameraActivity.class);
                startActivity(intent);
            }
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(tag, "onPause()");
        viewModel.stopListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(tag, "onResume()");
        viewModel.startListening();
    }
}
