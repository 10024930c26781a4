package app.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A string request that sends data as form fields. It is queued as soon as it is made.
 */
public class FormStringRequest extends StringRequest {

    private Map<String, String> data;

    public FormStringRequest(Context context, int method, String url, Map<String, String> data,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.data = data;
        RequestQueueHolder.get(context).add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return data;
    }
}
