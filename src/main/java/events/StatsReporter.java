/*
 * Reports ad events to the network's statistics endpoint. impression, click and sendInstall each
 * build a form map whose key_code names the event, together with platform, package, country and ad
 * type. impression and click also send the developer id; install does not. All three go through
 * post, which fires a single POST and ignores both the reply and any error, so a failed report is
 * lost with no retry. sendInstall is package-private and is called by InstallAppService in the
 * same package.
 */
package events;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.FormStringRequest;
import app.network.SslHelper;

import java.util.HashMap;
import java.util.Map;

public class StatsReporter {

    private Context context;

    /**
     * The stored context is handed to every FormStringRequest this reporter creates.
     */
    public StatsReporter(Context context) {
        this.context = context;
    }

    public void impression(String idUser, String platform, String packageName, String country, String type) {

        Map<String, String> data = new HashMap<>();
        data.put("key_code", "impression");
        data.put("id_developer", idUser);
        data.put("platform", platform);
        data.put("package_name", packageName);
        data.put("country_code", country);
        data.put("type", type);

        post(data);
    }

    public void click(String idUser, String platform, String packageName, String country, String type) {

        Map<String, String> data = new HashMap<>();
        data.put("key_code", "click");
        data.put("id_developer", idUser);
        data.put("platform", platform);
        data.put("package_name", packageName);
        data.put("country_code", country);
        data.put("type", type);

        post(data);
    }

    void sendInstall(String platform, String packageName, String country, String type) {

        Map<String, String> data = new HashMap<>();
        data.put("key_code", "install");
        data.put("platform", platform);
        data.put("package_name", packageName);
        data.put("country_code", country);
        data.put("type", type);

        post(data);
    }

    /**
     * The reply body is discarded; only the fact that the request was made matters to callers.
     */
    private void post(final Map<String, String> data) {

        SslHelper.sslConnection();

        new FormStringRequest(context, Request.Method.POST,
                "https://www.adnetwork.example/RegisterStatistics",
                data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors
                    }
                });
    }
}
