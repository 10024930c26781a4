/*
 * Resolves a color resource id to a color int, using ContextCompat on API 23 and later and the
 * deprecated Resources.getColor(int) below that.
 */
package utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class ColorResources {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {

        int color;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ContextCompat.getColor(context, id);
        } else {
            color = context.getResources().getColor(id);
        }

        return color;
    }
}
