/*
 * Shared constants: a package name, the login and logout redirect URLs, intent extra keys, log
 * tags, display limits, permission and app-op names, and a result code.
 */
package com.syteza.continuity.board.util;

public final class Constants {
    public static final String PKG_NAME_FREESTYLE = "com.lenovo.hec.lenovoextend";
    public static final String SCREEN_MIRROR = "Mirror";
    public static final String LOGIN_URL_REDIRECT_HOST = "freestyle_app_login";
    public static final String LOGIN_REDIRECT_URL = "hec://" + LOGIN_URL_REDIRECT_HOST;

    public static final String LOGOUT_URL_REDIRECT_HOST = "freestyle_app_logout";
    public static final String LOGOUT_REDIRECT_URL = "hec://" + LOGOUT_URL_REDIRECT_HOST ;

    public static final String EXTRA_HEC_LOGIN_URL = "hec_login_url";
    public static final String EXTRA_FS_DO_LOGIN = "fs_do_login";

    /**
     * The delay is in milliseconds, so the splash activity finishes half a second later.
     */
    public final  static long DELAY_FINISH_SPLASH_ACTIVITY_MILLS = 500;

    public static final String PLUGIN_ID_ECHO = "62a0d1b0-6184-11ed-9b6a-0242ac120002";

    // Log Category TAG
    public static final String TAG_LOG_HEALTH = "LogHealth";
    public static final String TAG_LOG_LOGIN = "LogLogin";
    public static final String TAG_LOG_SUBSCRIBE = "LogSubscribe";
    public static final String TAG_LOG_CONNENT = "LogConnect";
    public static final String TAG_TOPOGRAPHY_UPDATED = "TopographyUpdated";

    /**
     * Recent apps are capped at 10, and at most 5 of them are shown.
     */
    public static final int MAX_RECENT_APP_NUM = 10;
    public static final int MAX_APP_TO_SHOW_NUM = 5;

    public static final String PKG_NAME_SETTINGS = "com.android.settings";
    public static final String OPS_PERMISSION = "com.android.settings.SET_OPS_PERMISSION";
    public static final String USAGE_STATS_PERMISSION = "android.permission.PACKAGE_USAGE_STATS";

    public static final String OP_SYSTEM_ALERT_WINDOW = "op_system_alert_window";
    public static final String OP_GET_USAGE_STATS = "op_get_usage_stats";

    public static final int PERMISSION_GRANTED = 1;

    /**
     * This caps how many times the login state is polled.
     */
    public static final int MAX_CHECK_LOGIN_STATE_COUNT = 20;

    public static final int RESULT_CODE_APP_PERMISSION = 121;
}
