package co.velvitro.android.helper;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Small text helpers.
 */
public class GeneralHelper {

    /**
     * Upper-cases the first character of text, using the context's locale; the rest is unchanged.
     * Null or empty text is returned as it is.
     */
    public static String capitalizeFirstChar(Context context, String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        int firstLength = Character.charCount(text.codePointAt(0));
        return text.substring(0, firstLength).toUpperCase(locale) + text.substring(firstLength);
    }
}
