/*
 * Finds an uppercase country code for the device. The SIM country is tried first and the default
 * locale's country second. Both pass through normalizeCountry, and an empty string is returned if
 * neither source yields a value.
 */
package utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryCodes {

    public static String getCountryCode(Context context) {

        String country = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager != null) {

            // Get user sim
            country = manager.getSimCountryIso();
            // An empty or null SIM value normalizes to "", which triggers the locale fallback
            // below.
            country = normalizeCountry(country);
        }

        // If sim doesn't exist
        if (country.isEmpty()) {

            // Get user locale
            country = Locale.getDefault().getCountry().toUpperCase();
            country = normalizeCountry(country);
        }

        // Uppercasing here also covers the SIM value, which is not uppercased earlier.
        return country.toUpperCase();
    }

    /**
     * For a comma-separated value, the first piece at least two characters long is kept; for
     * example, "x,us,gb" becomes "us". If no piece qualifies, the input is returned unchanged.
     */
    private static String normalizeCountry(String country) {

        if (country == null || country.isEmpty()) {
            country = "";

        } else if (country.contains(",")) {

            String[] arrayCountry = country.split(",");

            int counter = 0;
            boolean found = false;

            while (counter < arrayCountry.length && !found) {
                if (arrayCountry[counter].length() >= 2) {
                    country = arrayCountry[counter];
                    found = true;
                } else {
                    counter++;
                }
            }
        }

        return country;
    }
}
