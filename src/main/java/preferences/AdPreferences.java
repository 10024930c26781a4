/*
 * Stores ad settings in the private SharedPreferences file named after the package. AppPreferences
 * opens the same file, so keys from both classes share one namespace. Each value has a getter that
 * returns a fixed default when the key is missing and a setter that writes through apply().
 * apply() updates memory at once and saves to disk in the background. Bitmaps are kept as Base64
 * strings produced by BitmapCodec.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import utils.BitmapCodec;

public class AdPreferences {

    private SharedPreferences sp;

    public AdPreferences(Context context) {
        // Same file as AppPreferences, so every key here, including caller-chosen ones, must not
        // clash with "vote", "db_version", "color", "purchase" or "policy_accepted".
        this.sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getAdType() {
        // Returns 0 until saveAdType has been called.
        return sp.getInt("gap_ad_type", 0);
    }

    public void saveAdType(int adType) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("gap_ad_type", adType);
        editor.apply();
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // The whole image becomes one string entry. SharedPreferences loads the full file into
        // memory, so large bitmaps grow every read of this file.
        String bitmapEncoded = BitmapCodec.encodeToBase64(bitmap);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, bitmapEncoded);
        editor.apply();
    }

    public Bitmap getBitmap(String key) {
        // Reads back a string written by putBitmap under the same key, with an empty string as the
        // default when the key is missing.
        String bitmapEncoded = sp.getString(key, "");
        return BitmapCodec.decodeBase64(bitmapEncoded);
    }

    public int getLastAdPosition() {
        // Defaults to 0 when no position has been saved.
        return sp.getInt("gap_last_ad", 0);
    }

    public void saveAdPosition(int lastAdPosition) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("gap_last_ad", lastAdPosition);
        editor.apply();
    }

    public void saveAdSize(int adSize) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("gap_ad_size", adSize);
        editor.apply();
    }

    public String getCountry() {
        return sp.getString("gap_country", "");
    }

    public void setCountry(String country) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gap_country", country);
        editor.apply();
    }

    public boolean grantedCollectData() {
        // Defaults to true, so collection counts as granted until setCollectData(false) is saved.
        return sp.getBoolean("gap_collect_data", true);
    }

    public void setCollectData(boolean response) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("gap_collect_data", response);
        editor.apply();
    }

    public boolean getPackageService(String packageName) {
        // The package name itself is the key, with no "gap_" prefix, and an unknown package reads
        // as false.
        return sp.getBoolean(packageName, false);
    }

    public void setPackageService(String packageName, boolean isInstalled) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(packageName, isInstalled);
        editor.apply();
    }

    public String getPackageNameService() {
        // This and the other service getters below default to an empty string when nothing has
        // been saved.
        return sp.getString("gap_package_name_service", "");
    }

    public void setPackageNameService(String packageName) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gap_package_name_service", packageName);
        editor.apply();
    }

    public String getCountryCodeService() {
        return sp.getString("gap_country_code_service", "");
    }

    public void setCountryCodeService(String countryCode) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gap_country_code_service", countryCode);
        editor.apply();
    }

    public String getPlatformService() {
        return sp.getString("gap_platform_service", "");
    }

    public void setPlatformService(String platform) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gap_platform_service", platform);
        editor.apply();
    }

    public String getAdTypeService() {
        return sp.getString("gap_ad_type_service", "");
    }

    public void setAdTypeService(String adType) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gap_ad_type_service", adType);
        editor.apply();
    }
}
