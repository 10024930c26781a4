/*
 * Fetches a list of ads from the ad network and keeps them in the shared static AdCache. get posts
 * the developer id, app category and maturity as form data, and its success listener hands the
 * response body to parseAds. parseAds rebuilds AdCache.adObjects from the JSON array, drops ads
 * whose package is already installed on the device, saves the resulting count in AdPreferences and
 * calls cacheBitmap for each kept icon. cacheBitmap reuses an icon bitmap already stored in
 * preferences or downloads it, and either way puts it in AdCache's in-memory bitmap map. Network
 * errors are ignored and leave the cache untouched.
 */
package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.CachedImageRequest;
import app.network.FormStringRequest;
import app.network.SslHelper;
import cache.AdCache;
import preferences.AdPreferences;
import utils.AdSelector;
import utils.PackageChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import objects.AdObject;

import org.json.JSONArray;
import org.json.JSONException;

public class AdLoader {

    /**
     * countryCode is not sent with the request; it is only carried through to parseAds and stored
     * on each AdObject.
     */
    public static void get(final Context context, final String countryCode, String idUser, String categoryBusiness, String adMaturity) {

        Map<String, String> data = new HashMap<>();
        data.put("key_code", "get_advertising_ads");
        data.put("id_developer", idUser);
        data.put("app_category", categoryBusiness);
        data.put("app_maturity", adMaturity);

        SslHelper.sslConnection();

        // The form map and the fixed endpoint go to FormStringRequest, and the reply body reaches
        // onResponse as a single String.
        new FormStringRequest(context, Request.Method.POST,
                "https://www.adnetwork.example/GetAds/android",
                data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        parseAds(context, countryCode, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors
                    }
                });
    }

    private static void parseAds(final Context context, final String countryCode, final String json) {

        // new Handler() is bound to the looper of the thread running onResponse, so parsing runs
        // in a later message on that thread rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // The list is replaced before parsing starts, so a malformed response leaves it
                // holding only the ads parsed before the failing element, possibly none.
                AdCache.adObjects = new ArrayList<>();
                AdPreferences preferences = new AdPreferences(context);

                try {

                    JSONArray array = new JSONArray(json);

                    // Every element must carry all six string keys; one missing key throws
                    // JSONException, which ends the loop and also skips saveAdSize.
                    for (int i = 0; i < array.length(); i++) {

                        String packageName = array.getJSONObject(i).getString("app_package");

                        // If an app is installed dont show the ad
                        if (!PackageChecker.appIsInstalled(context, packageName)) {

                            String idUser = array.getJSONObject(i).getString("user_hash");
                            String adName = array.getJSONObject(i).getString("app_name");
                            String adIcon = array.getJSONObject(i).getString("app_icon");
                            String adDescription = array.getJSONObject(i).getString("app_description");
                            String platform = array.getJSONObject(i).getString("app_platform");

                            // Arguments follow the AdObject constructor order: user hash,
                            // platform, country, name, package, icon, description.
                            AdCache.adObjects.add(new AdObject(idUser, platform, countryCode, adName, packageName, adIcon, adDescription));

                            cacheBitmap(context, adIcon);
                        }
                    }

                    // Cache info of last ads
                    preferences.saveAdSize(AdCache.adObjects.size());

                } catch (JSONException e) {
                    // Error parsing json
                }
            }
        });
    }

    private static void cacheBitmap(Context context, final String icon) {

        final AdPreferences preferences = new AdPreferences(context);
        // Icons are keyed by the icon string from the JSON rather than the full URL, so the high-
        // and low-quality downloads of one icon share a single entry.
        Bitmap itemBitmap = preferences.getBitmap(icon);

        if (itemBitmap == null) {
            // The base URL depends on connection speed; for example, a slow connection and icon
            // "a.png" give ".../icon-low/a.png".
            String url = AdSelector.getUrlAdQuality(context) + icon;
            // RGB_565 stores 2 bytes per pixel with no alpha channel, so any transparency in the
            // icon is lost.
            new CachedImageRequest(context,
                    url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            // The bitmap is stored both persistently and in memory, so a later
                            // parse finds it in preferences and skips the download.
                            preferences.putBitmap(icon, bitmap);

                            AdCache.getBitmapHashMap().put(icon, bitmap);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Error
                        }
                    });
        } else {
            // A bitmap already in preferences goes straight into the in-memory map without any
            // network request.
            AdCache.getBitmapHashMap().put(icon, itemBitmap);
        }
    }
}
