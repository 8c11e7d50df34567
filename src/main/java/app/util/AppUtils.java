package app.util;

import android.content.Context;

public class AppUtils {
    public static final String TAG = "AppUtils";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
