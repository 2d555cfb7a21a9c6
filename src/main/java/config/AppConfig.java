/*
 * Holds process-wide static settings: the base URL that config requests start from, the two links
 * a config answer fills in, a private preferences file for saved answers, and one lazily made
 * typeface for the list.
 */
package config;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The config server's address, the links that its answer sets, the saved answers and the list's
 * typeface.
 */
public class AppConfig {

    // points at this machine unless set otherwise
    public static String baseUrl = "http://localhost:8080/";
    public static String urlSuffix = ".json";

    public static String privacyLink;
    public static String acLink;

    private static Typeface typeface;

    public static void save(Context context, String key, String value) {
        // Uses apply(), so the new value can be read at once while the disk write happens in the
        // background.
        context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // made once and reused for every row
    public static Typeface getTypeface(Context context) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSerif.ttf");
        return typeface;
    }
}
