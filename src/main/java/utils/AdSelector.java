/*
 * Chooses ads from the shared AdCache.adObjects list, skipping any whose package is installed.
 * getAd rotates through the list using a position saved in AdPreferences, so successive calls
 * return successive ads and wrap around at the end. getAdList returns every ad that is not
 * installed at once. getUrlAdQuality picks the icon base URL by connection speed and is used by
 * AdLoader when downloading icons.
 */
package utils;

import android.content.Context;

import cache.AdCache;
import preferences.AdPreferences;

import java.util.ArrayList;

import objects.AdObject;

public class AdSelector {

    public static AdObject getAd(Context context) {

        if (AdCache.adObjects != null && AdCache.adObjects.size() > 0) {

            // Get last ad position
            AdPreferences preferences = new AdPreferences(context);
            // A saved position past the end, for example after the list shrank, is reset to 0 just
            // below.
            int lastOne = preferences.getLastAdPosition();

            int counter = 0;
            boolean adFound = false;


            // Look for index (adFound)
            if (lastOne >= AdCache.adObjects.size()) {
                lastOne = 0;
            }

            // This pass scans only from the saved position to the end of the list, not the entries
            // before it.
            while (lastOne < AdCache.adObjects.size() && !adFound) {
                if (!PackageChecker.appIsInstalled(context, AdCache.adObjects.get(lastOne).getPackageName())) {
                    adFound = true;
                    break;
                }

                lastOne++;
            }

            // Cached ad found
            if (adFound) {
                AdObject object = AdCache.adObjects.get(lastOne);
                // Example: with 3 ads, saved position 1, ad 1 installed and ad 2 not, ad 2 is
                // returned and position 3 is saved, which the next call resets to 0.
                preferences.saveAdPosition(lastOne + 1);
                return object;

            // Cached ad not found
            } else {

                // Look if any ad is not installed
                adFound = false;
                counter = 0;
                // With nothing found from the saved position on, the position is reset to 0 and
                // the whole list is checked; if any ad qualifies, the recursive call scans from 0
                // and finds it unless install state changes in between.
                preferences.saveAdPosition(0);

                while (counter < AdCache.adObjects.size() && !adFound) {
                    if (!PackageChecker.appIsInstalled(context, AdCache.adObjects.get(counter).getPackageName())) {
                        adFound = true;
                    }
                    counter++;
                }

                // Ad found
                if (adFound) {
                    return getAd(context);
                }
            }
        }

        // null is returned when the cache is unset or empty, or when every cached ad is installed.
        return null;
    }

    public static ArrayList<AdObject> getAdList(Context context) {

        // Stays null only when the cache was never set; if every ad is installed, an empty list is
        // returned instead.
        ArrayList<AdObject> list = null;

        if (AdCache.adObjects != null) {
            list = new ArrayList<>();

            for (int i = 0; i < AdCache.adObjects.size(); i++) {

                // Only add ads whose app is not installed
                if (!PackageChecker.appIsInstalled(context, AdCache.adObjects.get(i).getPackageName())) {
                    list.add(AdCache.adObjects.get(i));
                }
            }
        }

        return list;
    }

    public static String getUrlAdQuality(Context context) {
        boolean isFast = ConnectionChecker.isConnectionFast(context);

        if (isFast) {
            return "https://www.adnetwork.example/assets/images/apps/icon/";
        } else {
            return "https://www.adnetwork.example/assets/images/apps/icon-low/";
        }
    }
}
