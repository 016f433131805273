package com.motorola.mobiledesktop.desktop;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModel;

import app.binding.CliNoSupportBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.motorola.mobiledesktop.AppBarStateChangeListener;
import com.motorola.mobiledesktop.DesktopUtils;
import com.motorola.mobiledesktop.MobileDesktopApplication;
import com.motorola.mobiledesktop.ViewModelUtils;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;

import app.device.compat.CLIManagerHelper;

import app.core.FeatureGate;
import app.core.ScreenProjectionManager;

/**
 * BaseAppcompatActivity
 *
 * This class is for Activities extend from AppCompatActivity. In this class, No CLI support will be
 * handled, App theme and dark mode will be handled
 *
 */
public class BaseAppcompatActivity extends AppCompatActivity {
    /**
     * Read only through getDefaultView() and getCustomView(). Those getters are public and not
     * final, so the header logic uses whatever they return.
     */
    private View defaultView;
    private View customView;

    /**
     * Needs views with ids customToolbar and customAppbar, so it must run after
     * super.setContentView. If either is missing it returns before setSupportActionBar, leaving
     * the action bar as setupCustomHeader left it.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.customToolbar);
        AppBarLayout appBarLayout = findViewById(R.id.customAppbar);

        if (toolbar == null || appBarLayout == null) {
            AppLog.debug("BaseAppcompatActivity", "not support");
            return;
        }

        // CLI sizes are applied only when the app theme is enabled, matching applyTheme.
        if (CLIManagerHelper.isShowOnCliScreen(this) && isAppThemeEnabled()) {
            // cli title font size
            toolbar.setTitleTextAppearance(this, R.style.CLITitleTextStyle);
            // cli title start padding padding 0dp
            toolbar.setContentInsetStartWithNavigation(0);
            // cli toolbbar height 40dp
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = (int) this.getResources().getDimension(R.dimen.dp_40);
            toolbar.setLayoutParams(params);

            // cli title bar height 60dp
            View appBarChild = appBarLayout.getChildAt(0);

            // The 60dp height only applies when the first child is a CollapsingToolbarLayout; the
            // app bar is then set to wrap content so it takes that height.
            if (appBarChild instanceof CollapsingToolbarLayout) {
                AppBarLayout.LayoutParams collapseToolbarParams =
                        (AppBarLayout.LayoutParams) appBarChild.getLayoutParams();
                collapseToolbarParams.height =
                        (int) this.getResources().getDimension(R.dimen.dp_60);
                params = appBarLayout.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                appBarLayout.setLayoutParams(params);
            }
        }

        setSupportActionBar(toolbar);

        // Not null here, since setSupportActionBar was just given a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The CLI screen and the normal screen each decide whether the app bar collapses on scroll
        if ((CLIManagerHelper.isShowOnCliScreen(this) && isAppBarCollapsible())
                || (!CLIManagerHelper.isShowOnCliScreen(this) && shouldShowAppBar())) {
            // Collapsed uses colorPrimaryDark for both app bar and status bar; any other state
            // uses activity_bg, so the two always match.
            appBarLayout.addOnOffsetChangedListener(
                new AppBarStateChangeListener() {
                    @Override
                    public void onStateChanged(
                            AppBarLayout layout, ScrollState state) {
                        if (state == AppBarStateChangeListener.ScrollState.COLLAPSED) {
                            appBarLayout.setBackgroundColor(
                                    getColor(R.color.colorPrimaryDark));
                            DesktopUtils.setStatusBarColor(
                                    BaseAppcompatActivity.this,
                                    getColor(R.color.colorPrimaryDark));
                        } else {
                            appBarLayout.setBackgroundColor(getColor(R.color.activity_bg));
                            DesktopUtils.setStatusBarColor(
                                    BaseAppcompatActivity.this,
                                    getColor(R.color.activity_bg));
                        }
                    }
                });
        } else {
            disableAppBarScroll();
        }
    }

    /**
     * Runs after super.setContentView and before setupToolbar, so the action bar here is the
     * theme's own, which may be null.
     */
    private void setupCustomHeader() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            // for the back button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // With CLI support and both views present, the screen picks which view shows. Without both
        // views, only the CLI screen gets the no-support overlay. Without CLI support, the default
        // view shows.
        if (CLIManagerHelper.isCliSupported()) {
            if (getDefaultView() != null && getCustomView() != null) {
                if (CLIManagerHelper.isShowOnCliScreen(MobileDesktopApplication.getAppContext())) {
                    getDefaultView().setVisibility(View.GONE);
                    getCustomView().setVisibility(View.VISIBLE);
                    setupWindowColors();
                } else {
                    getDefaultView().setVisibility(View.VISIBLE);
                    getCustomView().setVisibility(View.GONE);
                }
            } else if (CLIManagerHelper.isShowOnCliScreen(MobileDesktopApplication.getAppContext())) {
                // No support activity, But need to setup the close button for the no support UI
                customView = CliNoSupportBinding.inflate(getLayoutInflater()).getRoot();
                // customView must be assigned first, since setupCloseButton looks up closeRL
                // through getCustomView().
                setupCloseButton();
                FrameLayout frameLayout = findViewById(android.R.id.content);
                // Hides the activity's own layout, the first child of the content frame, so only
                // the overlay shows.
                if (frameLayout.getChildCount() > 0) {
                    frameLayout.getChildAt(0).setVisibility(View.GONE);
                }
                frameLayout.addView(customView);
                setupWindowColors();
            }
        } else {
            if (getDefaultView() != null && getCustomView() != null) {
                getDefaultView().setVisibility(View.VISIBLE);
                getCustomView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Assumes the app bar's first child exists and carries AppBarLayout.LayoutParams. Scroll flags
     * of 0 keep it fixed while the content scrolls.
     */
    private void disableAppBarScroll() {
        AppBarLayout appBarLayout = findViewById(R.id.customAppbar);
        if (appBarLayout != null) {
            // Disable scrolling for the AppBarLayout
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0)
                    .getLayoutParams();
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            p.setScrollFlags(0);
            ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBarLayout.setLayoutParams(params);

            // Set background to activity_bg
            appBarLayout.setBackgroundColor(getColor(R.color.activity_bg));
            DesktopUtils.setStatusBarColor(this, getColor(R.color.activity_bg));
        }
    }

    /**
     * Must run before super.setContentView, because setTheme does not restyle views already
     * inflated. Outside the CLI screen the theme is left alone. When both hooks return true,
     * DialogTheme is set last and wins.
     */
    private void applyTheme() {
        if (CLIManagerHelper.isShowOnCliScreen(this)) {
            if (isAppThemeEnabled()) {
                setTheme(R.style.AppTheme);
            }
            if (isDialogTheme()) {
                setTheme(R.style.DialogTheme);
            }
        }
    }

    private void setupCloseButton() {
        View closeFrame = getCustomView().findViewById(R.id.closeRL);
        if (closeFrame != null) {
            // Closing finishes every activity of the application, not only this one.
            closeFrame.setOnClickListener(
                    (view ->
                            ((MobileDesktopApplication) getApplicationContext())
                                    .finishAllActivities()));
        }
    }

    private void setupWindowColors() {
        // Let the window draw the system bar backgrounds so the colors below apply.
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.welcome_bottom_bg));
        window.setNavigationBarColor(getResources().getColor(R.color.welcome_bottom_bg));
    }

    /**
     * Uses the one-argument ViewModelUtils.getViewModel, while getViewModel below also passes this
     * activity.
     */
    protected <T extends ViewModel> T createViewModel(Class<T> type) {
        return ViewModelUtils.getViewModel(type);
    }

    public void expandAppBar() {
        AppBarLayout appBarLayout = findViewById(R.id.customAppbar);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
    }

    public void updateSystemBarsAppearance() {
        // Get the WindowInsetsController for the current window
        WindowInsetsController windowInsetsController = getWindow().getInsetsController();

        // Check if WindowInsetsController is available
        if (windowInsetsController != null) {
            // The second argument is a mask, so each call changes only that one flag and leaves
            // other appearance bits alone.
            if (isDarkMode(this)) {
                // In dark mode draw status bar icons light
                windowInsetsController.setSystemBarsAppearance(
                        0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                // In dark mode draw navigation bar icons light
                windowInsetsController.setSystemBarsAppearance(
                        0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            } else {
                // Otherwise draw status bar icons dark
                windowInsetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                // Otherwise draw navigation bar icons dark
                windowInsetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded while the feature gate is on; subclasses that override this
        // must call super to keep that.
        if (FeatureGate.isEnabled()) {
            ScreenProjectionManager.getInstance(this).onProjectionResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu using {@link
     * #setupOptionsMenu(Menu)} and show the 3-dot menu on Customer UI screen, skip this step on CLI
     * screen.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed; if you return false it will not be
     *     shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Final, so subclasses add items through setupOptionsMenu. It returns true on the CLI
        // screen too, with no items added there.
        AppLog.debug("BaseAppcompatActivity", "onCreateOptionsMenu");
        if (!CLIManagerHelper.isShowOnCliScreen(this)) {
            // Setup options menu item and show the 3-dots on Customer UI screen only.
            setupOptionsMenu(menu);
        }
        return true;
    }

    /** Set the content view and set up the header and action bar */
    @Override
    public void setContentView(int layoutResID) {
        AppLog.debug("BaseAppcompatActivity", "setContentView 1");
        // Order matters: theme before inflation, then header and toolbar once the views exist,
        // then system bar appearance last. The View overload below repeats this sequence and must
        // stay in step.
        applyTheme();
        super.setContentView(layoutResID);
        setupCustomHeader();
        setupToolbar();
        updateSystemBarsAppearance();
    }

    public boolean isDarkMode(Context context) {
        // Anything but NIGHT_NO counts as dark, including UNDEFINED (0). For example, uiMode 0x21
        // masks to 0x20 (NIGHT_YES) and is dark, while 0x11 masks to 0x10 (NIGHT_NO) and is light.
        int nightModeFlags =
            context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        AppLog.debug("BaseAppcompatActivity", "uiMode : " + nightModeFlags);
        return nightModeFlags != Configuration.UI_MODE_NIGHT_NO;
    }

    public View getDefaultView() {
        return defaultView;
    }

    public <T extends ViewModel> T getViewModel(final Class<T> cls) {
        return ViewModelUtils.getViewModel(this, cls);
    }

    public View getCustomView() {
        return customView;
    }

    public void setTitleText(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setContentView(View view) {
        AppLog.debug("BaseAppcompatActivity", "setContentView 2");
        applyTheme();
        super.setContentView(view);
        setupCustomHeader();
        setupToolbar();
        updateSystemBarsAppearance();
    }

    /**
     * Hook for subclasses; onCreateOptionsMenu calls it only off the CLI screen.
     */
    protected void setupOptionsMenu(Menu menu) {
        // Put items to options menu here
    }

    /**
     * Whether the app bar collapses on scroll on the CLI screen
     *
     * @return true to collapse on scroll, false to keep scrolling disabled
     */
    protected boolean isAppBarCollapsible() {
        // Read only on the CLI screen.
        return true;
    }

    /**
     * Whether the app bar collapses on scroll outside the CLI screen
     *
     * @return true to collapse on scroll, false to keep scrolling disabled
     */
    protected boolean shouldShowAppBar() {
        // Read only outside the CLI screen.
        return true;
    }

    protected boolean isDialogTheme() {
        // Applied only on the CLI screen, and it takes precedence over AppTheme when both are on.
        return false;
    }

    protected boolean isAppThemeEnabled() {
        // Also gates the CLI toolbar sizing in setupToolbar.
        return true;
    }
}
