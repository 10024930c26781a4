/*
 * Converts a Bitmap to a Base64 string of its PNG encoding, and converts such a string back to a
 * Bitmap.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapCodec {

    public static String encodeToBase64(Bitmap image) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored and the pixels survive the round trip.
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        Bitmap bitmap = null;

        try {

            // Null or empty input gives null, as does data that cannot be decoded, since
            // decodeByteArray returns null and any exception is swallowed.
            if (input != null && !input.isEmpty()) {
                byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            }

        } catch (Throwable e) {
            // Error
        }

        return bitmap;
    }
}
