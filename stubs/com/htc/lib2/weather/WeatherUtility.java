/*
 * Stand-in for the device maker's weather library: the temperature unit the user reads. It
 * follows the locale: its unit preference (Unicode extension "mu", set by the regional
 * preferences) if any, otherwise Fahrenheit in the countries that use it and Celsius elsewhere.
 */
package com.htc.lib2.weather;

import android.content.Context;
import java.util.Arrays;
import java.util.Locale;

public class WeatherUtility {
    public static boolean isTemperatureCelsius(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String unit = locale.getUnicodeLocaleType("mu");
        if (unit != null) {
            return !"fahrenhe".equals(unit);
        }
        return !Arrays.asList("US", "BS", "BZ", "KY", "LR", "PW").contains(locale.getCountry());
    }
}
