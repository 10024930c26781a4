package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * An image request that is queued as soon as it is made; Volley's cache keeps the downloaded image.
 */
public class CachedImageRequest extends ImageRequest {

    public CachedImageRequest(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth,
                              int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                              Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        RequestQueueHolder.get(context).add(this);
    }
}
