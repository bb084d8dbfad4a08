/*
 * Holds app-wide constants, mostly copied from BuildConfig, and builds the base client-server
 * webservice URL, which ends with the client_key parameter so a key can be appended to it.
 * isClientApps is true only when the build's client key is non-empty.
 */
package com.jalralor.showcase.constant;

import android.text.TextUtils;

import com.jalralor.showcase.BuildConfig;

@SuppressWarnings("unused")
public class Defines {
    public static final String PROJECT_ID = BuildConfig.PROJECT_ID;
    public static final String CLIENT_KEY_VALUE = BuildConfig.CLIENT_KEY;
    public static final String DB_VERSION_VALUE = "1.1";
    public static final String CODE_VERSION_VALUE = "1.0";
    public static final String APP_TITLE = BuildConfig.TITLE;
    public static final String INITIAL_WEB_SERVICES = "https://s2.eventhost.example/webservices/app/" +
            "mobile_services_ios7.cfc?method=client_server&CODE_VERSION=" + CODE_VERSION_VALUE +
            "&DB_VERSION=" + DB_VERSION_VALUE + "&client_key=";

    public static boolean isClientApps() {
        return !TextUtils.isEmpty(CLIENT_KEY_VALUE);
    }
}
