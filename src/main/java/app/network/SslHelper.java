package app.network;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SslHelper {

    /**
     * Makes HTTPS connections use TLS 1.2, which older devices do not enable by default. Trust
     * stays with the platform's own trust managers.
     */
    public static void sslConnection() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // The platform's default stays in place.
        }
    }
}
