/*
 * Loads a remote help page into a WebView and shows a progress dialog while it loads. The URL
 * carries query parameters for the app version, package, feature flags, OS release and device
 * model. A DialogFragment tagged "progressdialog" is added when the first load starts and on each
 * in-page navigation. It is removed once the new page first becomes visible, when a load error is
 * reported, or when the activity finishes. Back steps through the WebView history first, then
 * finishes the activity with no exit animation.
 */
package com.motorola.mobiledesktop.desktop.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.motorola.mobiledesktop.MotoDesktopCoreFeature;
import com.motorola.mobiledesktop.desktop.BaseAppcompatActivity;
import com.motorola.readyfor.plugin.appstreaming.R;

import app.util.AppLog;
import app.util.AppVersionUtils;
import app.util.DeviceFeatures;

import app.device.compat.CLIManagerHelper;

public class HelpActivity extends BaseAppcompatActivity {
    private final String tag = HelpActivity.class.getSimpleName();
    private WebView webView;
    private final boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        webView = findViewById(R.id.webview);

        // These settings must be applied before loadUrl at the end of onCreate, so that the first
        // page already runs JavaScript, can zoom and uses overview layout.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.supportZoom();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        // With this off, page media may start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // The page is forced dark to match the app's dark theme.
        if (isDarkMode(this)) {
            webSettings.setForceDark(WebSettings.FORCE_DARK_ON);
        }

        // The client is set before loading, so its navigation and error callbacks also cover the
        // first page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                showProgressDialog();
                return false;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                dismissProgressDialog();
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                dismissProgressDialog();
                super.onReceivedError(view, request, error);
            }
        });

        // The dialog goes up before loadUrl, so it covers the whole first load.
        showProgressDialog();
        webView.loadUrl(buildHelpUrl());
    }

    @Override
    protected boolean shouldShowAppBar() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The WebView history is unwound one page at a time before the activity itself is closed.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithTransition();
        }
    }

    /**
     * The dialog is dismissed before finish() so its fragment does not outlive the activity.
     * overridePendingTransition(0, 0) suppresses the close animation.
     */
    private void finishWithTransition() {
        dismissProgressDialog();
        finish();
        overridePendingTransition(0, 0);
    }

    private void showProgressDialog() {
        // No dialog is shown while the activity is finishing or destroyed, or when the CLI screen
        // check returns true. The tag lookup keeps repeated navigations, such as a chain of
        // redirects, from stacking several dialogs.
        if (!isFinishing() && !isDestroyed() && !CLIManagerHelper.isShowOnCliScreen(this)) {
            if (getSupportFragmentManager().findFragmentByTag("progressdialog") != null) {
                return;
            }
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setCancelable(true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "progressdialog");
            // Page callbacks can arrive after the activity state has been saved, where a plain
            // commit() would throw IllegalStateException.
            transaction.commitAllowingStateLoss();
        }
    }

    private void dismissProgressDialog() {
        // This does nothing when no dialog is present. The cast relies on the "progressdialog" tag
        // being used only for ProgressDialogFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("progressdialog");
        if (fragment != null) {
            ((ProgressDialogFragment)fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * The fragment is a public static class with a default constructor, so the fragment manager
     * can recreate it after a configuration change.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog uses the progress_dialog layout and the DialogTheme style, with the help
            // menu string as its title.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
            builder.setView(R.layout.progress_dialog);
            AlertDialog dialog =  builder.create();
            dialog.setTitle(R.string.menu_help);
            return dialog;
        }
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The result is a three-character digit string: desktop support, then the miracast flag, then
     * a constant "1". For example, desktop supported and miracast off gives "" + 1 + 0 + "1" =
     * "101".
     */
    private String buildFlagParam() {
        String f = "";
        f = f + (DeviceFeatures.isDesktopSupported() ? 1 : 0);
        f = f + (MotoDesktopCoreFeature.miracastSupported ? 1 : 0);
        f = f + "1";
        return f;
    }

    private String buildHelpUrl() {
        // appendQueryParameter percent-encodes each value, so a model name containing spaces still
        // yields a valid URL. Parameters appear in the order they are appended.
        Uri.Builder uriBuilder = Uri.parse("https://help.motorola.com/hc/apps/readyfor/index.php").buildUpon();
        uriBuilder.appendQueryParameter("v", AppVersionUtils.getVersionName(this, getPackageName()));
        uriBuilder.appendQueryParameter("t", "help_url_mobile_desktop");
        uriBuilder.appendQueryParameter("ua", getPackageName());
        uriBuilder.appendQueryParameter("f", buildFlagParam());
        uriBuilder.appendQueryParameter("os", getOsVersion());
        uriBuilder.appendQueryParameter("m", getDeviceModel());

        String url = uriBuilder.build().toString();
        AppLog.debug(tag, "getHelpUrl:" + url);
        return url;
    }
}
