/*
 * Maps a color index from 0 to 7 (blue, green, red, orange, yellow, purple, black, steel) to a
 * circle shape drawable id or to a resolved color int. It also provides version-aware lookups for
 * drawables and colors. In both mappings, an index outside 0–7 falls back to blue.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.obriria.notes.app.R;

public class FabResources {

    public static int getFabShapeDrawable(int color) {

        // This initial value is what is returned for any index the switch does not match.
        int drawable = R.drawable.shape_circle_blue;

        switch (color) {
            case 0:
                drawable = R.drawable.shape_circle_blue;
                break;

            case 1:
                drawable = R.drawable.shape_circle_green;
                break;

            case 2:
                drawable = R.drawable.shape_circle_red;
                break;

            case 3:
                drawable = R.drawable.shape_circle_orange;
                break;

            case 4:
                drawable = R.drawable.shape_circle_yellow;
                break;

            case 5:
                drawable = R.drawable.shape_circle_purple;
                break;

            case 6:
                drawable = R.drawable.shape_circle_black;
                break;

            case 7:
                drawable = R.drawable.shape_circle_steel;
                break;
        }

        return drawable;
    }

    @SuppressLint("NewApi")
    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable;

        // API 21 and later resolve the drawable against the context's theme; older versions use
        // the deprecated overload, and the branch is why the NewApi lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(id, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(id);
        }


        return drawable;
    }

    public static int getColorResource(Context context, int color) {

        int colorResource;

        // Unlike getFabShapeDrawable, this returns a resolved ARGB color value rather than a
        // resource id.
        switch (color) {

            case 0:
                colorResource = getColor(context, R.color.blue);
                break;

            case 1:
                colorResource = getColor(context, R.color.green);
                break;

            case 2:
                colorResource = getColor(context, R.color.red);
                break;

            case 3:
                colorResource = getColor(context, R.color.orange);
                break;

            case 4:
                colorResource = getColor(context, R.color.yellow);
                break;

            case 5:
                colorResource = getColor(context, R.color.purple);
                break;

            case 6:
                colorResource = getColor(context, R.color.black);
                break;

            case 7:
                colorResource = getColor(context, R.color.steel);
                break;

            default:
                colorResource = getColor(context, R.color.blue);
                break;
        }

        return colorResource;
    }

    /**
     * Same version split as ColorResources.getColor: ContextCompat on API 23 and later, the
     * deprecated call below that.
     */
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
