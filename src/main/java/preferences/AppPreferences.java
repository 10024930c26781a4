/*
 * Holds app settings in the private SharedPreferences file named after the package, the same file
 * AdPreferences uses. Each getter has a fixed default and each setter writes through apply(). The
 * db_version pair drives the Notes schema upgrade: it reads 3 until NotesDbHelper stores 4.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private SharedPreferences sp;

    public AppPreferences(Context context) {
        this.sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void saveVote(boolean vote) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("vote", vote);
        editor.apply();
    }

    /**
     * apply() updates the in-memory map at once, so a later getDbVersion in the same process
     * already returns 4.
     */
    public void putUpgradeDbVersion(int versionDB) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("db_version", versionDB);
        editor.apply();
    }

    public int getDbVersion() {
        // A default of 3 means the alarm and date columns have not been added yet. NotesDao passes
        // this value as newVersion, where 3 triggers the upgrade and 4 skips it.
        return sp.getInt("db_version", 3);
    }

    public int getColor() {
        // Returns 0 until saveColor stores a value.
        return sp.getInt("color", 0);
    }

    public void saveColor(int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("color", value);
        editor.apply();
    }

    public boolean isProductPurchase() {
        // Defaults to false. AlertDialogPremium skips productPurchase while this is true.
        return sp.getBoolean("purchase", false);
    }

    public void setPurchase(boolean response) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("purchase", response);
        editor.apply();
    }

    public boolean isPolicyAccepted() {
        // Defaults to false until setPolicyAccepted(true) is saved.
        return sp.getBoolean("policy_accepted", false);
    }

    public void setPolicyAccepted(boolean response) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("policy_accepted", response);
        editor.apply();
    }
}
