package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppLinks {

    /**
     * Opens this app's page in the store app, or the store's web page when no app handles the
     * market link.
     */
    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}
