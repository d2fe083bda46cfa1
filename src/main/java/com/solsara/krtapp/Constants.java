/*
 * Groups the string keys the app shares: extra names for intents that open the web view screen,
 * shared-preference keys for the stored session, and a Sentry setting.
 */
package com.solsara.krtapp;

public class Constants {

    /**
     * These are the extra names that openWebView in BaseActivity writes into the intent for
     * WebActivity.
     */
    public class Extras {

        public static final String WEB_VIEW_ISAPP = "web_view_isapp";
        public static final String WEB_VIEW_COLOR_RESOURCE = "web_view_color";
        public static final String WEB_VIEW_TITLE = "web_view_title";
        public static final String WEB_VIEW_URL = "web_view_url";

    }

    public class SharedPreferences {
        public static final String SESSION_TOKEN = "session_token";
        public static final String SESSION_USER = "session_user";
        public static final String SESSION_USERS = "session_users";
    }

    public class Sentry {
        public static final String DSN = "";
    }
}
