/*
 * Names the SharedPreferences file and the string keys under which session values are kept. Two
 * overloads write a string or a boolean into an editor the caller supplies.
 */
package app.prefs;

import android.content.SharedPreferences;

/**
 * The SharedPreferences file that keeps the session values, and its keys.
 */
public class PrefStore {
    public static final String PREFS_NAME = "app_session";

    public static final String USER_ID = "user_id";
    public static final String WEB_COOKIE_ID = "web_cookie_id";
    /**
     * Holds a boolean, unlike the other keys, which all hold strings.
     */
    public static final String COOKIE_LINKED = "cookie_linked";
    public static final String COOKIE_LINKED_AT = "cookie_linked_at";
    public static final String MEMBER_DATA = "member_data";
    public static final String USER_CONSENT = "user_consent";

    /**
     * Only stages the value; the caller must still apply or commit the editor for it to persist.
     */
    public static void put(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    public static void put(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
    }
}
