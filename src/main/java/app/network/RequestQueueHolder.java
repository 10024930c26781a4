package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. The system property adnetwork.url, when set, points the ad network's
 * address at another server, such as the local stand-in.
 */
class RequestQueueHolder {

    private static final String AD_NETWORK = "https://www.adnetwork.example";

    private static RequestQueue requestQueue;

    static synchronized RequestQueue get(Context context) {
        if (requestQueue == null) {
            final String adNetwork = System.getProperty("adnetwork.url");
            HurlStack stack = adNetwork == null ? new HurlStack()
                    : new HurlStack(url -> url.replace(AD_NETWORK, adNetwork));
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
        }
        return requestQueue;
    }
}
