/*
 * Runs a three-page onboarding pager with dot indicators and Back/Next buttons whose text and
 * enabled state depend on the current page. onCreate builds the pager and indicators first, then
 * binds the click handlers and the application-scoped view model; onDestroy relies on both. When
 * isPrcDevice is true, the last page becomes an agreement page. There, Next reads agree and stays
 * disabled until the view model reports true, and Back quits the app. Finishing the last page
 * clears the first-launch flags and opens MainActivity.
 */
package com.motorola.mobiledesktop.desktop.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.binding.WelcomeActivityBinding;
import app.util.AppLog;

import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.mobiledesktop.desktop.MainActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

import ui.pager.FragmentListAdapter;

import viewmodel.ConnectStateViewModel;

import welcome.fragment.Welcome1Fragment;
import welcome.fragment.Welcome2Fragment;
import welcome.fragment.Welcome3Fragment;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseAppcompatActivity {

    private static final String TAG = "WelcomeActivity";
    private WelcomeActivityBinding binding;
    private FragmentListAdapter pagerAdapter;
    private ConnectStateViewModel viewModel;
    /**
     * Mirrors the latest view-model state; it only matters on the last page when agreementRequired
     * is true.
     */
    private boolean agreed = false;
    /**
     * Read once, when the activity is created.
     */
    private boolean agreementRequired = DesktopUtils.isPrcDevice();
    // Keep track of the fragments in each page.
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Keeps the dots and button labels in step with swipes as well as with page changes made by
     * the buttons.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            int pos = position;
            int pageCount = fragments.size();
            AppLog.debug(TAG, "onPageSelected position: "+ pos);
            updateIndicator(position, pageCount);
            updateBottomButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.welcome_bottom_bg));
        binding = WelcomeActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // setupPager must run before bindListeners, so that fragments is filled before any button
        // or state callback reads its size.
        setupPager();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback and calls clear on the view model obtained in bindListeners;
        // both exist only if onCreate completed.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        viewModel.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends every activity of the application instead of paging back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MobileDesktopApplication application = (MobileDesktopApplication) getApplication();
            application.finishAllActivities();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the buttons on return, since onPageSelected may not fire again.
        updateBottomButtons();
    }

    // 根据滑动情况，更新底部button文字描述
    private void updateBottomButtons() {
        // With three pages, position 0 shows let_us_go/skip, 1 shows next/Back, and 2 shows
        // let_us_go/Back. On page 2 these become agree/reject when agreementRequired is true. Next
        // is disabled only on that last page, while agreement is required and not yet given.
        int pageCount = fragments.size();
        int position = binding.viewPager.getCurrentItem();
        AppLog.debug(TAG, "changeBottomButtonDescription position: " + position + " pageCount: " + pageCount);
        binding.next.setEnabled(true);
        binding.back.setEnabled(true);
        binding.next.setSelected(true);
        binding.back.setSelected(true);
        if (position == 0) {
            binding.next.setText(R.string.let_us_go);
            binding.back.setText(R.string.skip);
        } else if (position < (pageCount - 1)) {
            binding.next.setText(R.string.next);
            binding.back.setText(R.string.Back);
        } else {
            binding.next.setText(R.string.let_us_go);
            binding.back.setText(R.string.Back);
        }
        if (agreementRequired && position == (pageCount - 1)) {
            binding.next.setText(R.string.agree);
            binding.back.setText(R.string.reject);
        }
        // for PRC device, disable 'Agree' button in the last page before agreement checked
        if (agreementRequired && !agreed && position == (pageCount - 1)) {
            binding.next.setEnabled(false);
        } else {
            binding.next.setEnabled(true);
        }
    }

    /**
     * Add some page indicators at the buttom of the page.
     */
    private void addIndicators() {
        // Creates one dot per fragment, so fragments must be filled first. Only the first dot
        // starts selected, which matches the pager's initial page.
        int deviceSize = (int) (getResources().getDimension(R.dimen.helper_dialog_indicator_size));
        int deviceSpace = (int) (getResources().getDimension(R.dimen.helper_dialog_indicator_space));
        for (int i = 0; i < fragments.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(deviceSize, deviceSize);
            ImageView imageView = new ImageView(this);
            if (i != 0) {
                params.setMarginStart(deviceSpace);
            }
            imageView.setLayoutParams(params);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.indicator_select);
            } else {
                imageView.setBackgroundResource(R.drawable.indicator_no_select);
            }
            binding.deviceIndicator.addView(imageView);
        }
    }

    private void updateIndicator(int position, int pageCount) {
        // Clears every dot, then marks the current one; getChildAt assumes addIndicators created
        // pageCount children.
        for (int i = 0; i < pageCount; i++) {
            binding.deviceIndicator.getChildAt(i).setBackgroundResource(R.drawable.indicator_no_select);
        }
        binding.deviceIndicator.getChildAt(position).setBackgroundResource(R.drawable.indicator_select);
    }

    private void bindListeners() {
        binding.back.setOnClickListener(view -> {
            // For PRC device, if tap back when the agreement page, close the whole application.
            if (agreementRequired && (binding.viewPager.getCurrentItem() == (fragments.size() - 1))) {
                ((MobileDesktopApplication) MobileDesktopApplication.getAppContext()).finishAllActivities();
            } else if (binding.viewPager.getCurrentItem() == 0) {
                // On the first page Back acts as skip and jumps straight to the last page without
                // animation.
                binding.viewPager.setCurrentItem(fragments.size() - 1, false);
            } else {
                binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() - 1);
            }
        });

        binding.next.setOnClickListener(view -> {
            // Next advances until the last page. There it records the first launch as done, flags
            // the other-permission request and replaces this activity with MainActivity.
            if (binding.viewPager.getCurrentItem() < (fragments.size() - 1)) {
                binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1);
            } else {
                DesktopUtils.clearFirstTimeLaunch(this);
                DesktopUtils.setFirstTimeRequestOtherPermission(this, true);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        });
        // The view model store is the application, so the same ConnectStateViewModel instance
        // outlives this activity.
        viewModel =
            new ViewModelProvider(
                (MobileDesktopApplication) getApplicationContext(),
                new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(ConnectStateViewModel.class);

        viewModel.getState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean state) {
                AppLog.debug(TAG, "onChanged " + state);
                // Each new state re-evaluates the buttons, so Agree becomes enabled as soon as
                // agreement is reported.
                agreed = state;
                updateBottomButtons();
            }
        });
    }

    private void setupPager() {
        fragments.clear();
        fragments.add(new Welcome1Fragment());
        fragments.add(new Welcome2Fragment());
        fragments.add(new Welcome3Fragment());

        // The adapter receives the fragments list, whose size the button and indicator logic use
        // as the page count.
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), getLifecycle(), fragments);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback);
        addIndicators();
    }
}
