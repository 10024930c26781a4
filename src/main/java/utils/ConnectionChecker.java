/*
 * Judges from the active network alone whether the connection is fast, in one static check that
 * keeps no state.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionChecker {

    /**
     * Wi-Fi counts as fast, and so do the 3G and later mobile types; no connection is slow.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnectionFast(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network, which counts as
        // slow.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Wi-Fi returns before the subtype is read, since the subtype only tells mobile
        // generations apart.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // The listed subtypes and UNKNOWN count as slow: EDGE gives false, while LTE reaches the
        // default branch and gives true on a mobile network.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                // Any other network type with an unlisted subtype also counts as slow, because
                // only TYPE_MOBILE passes.
                return info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }
}
