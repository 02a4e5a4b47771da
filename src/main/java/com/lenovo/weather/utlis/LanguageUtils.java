package com.lenovo.weather.utlis;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * The language code the weather server uses for names and texts: language and country of
     * the current locale in lower case, e.g. "zh-cn" or "en-us".
     */
    public static String getServerLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Lowercasing with Locale.US keeps the code free of locale-specific case rules such as
        // Turkish dotted and dotless i.
        String language = locale.getLanguage().toLowerCase(Locale.US);
        if (TextUtils.isEmpty(locale.getCountry())) {
            // A locale without a country gives the bare language, e.g. "en".
            return language;
        }
        return language + "-" + locale.getCountry().toLowerCase(Locale.US);
    }
}
