/*
 * Before a connection opens, an HTTPS connection gets a socket factory from a TLS context whose
 * trust manager accepts any certificate chain, plus a host-name verifier that accepts any name.
 * Plain HTTP connections skip that step. Both kinds then pass to the parent, which sets its usual
 * connection options.
 */
package com.jaltatia.ignite.libs.developersdk.utils;

import com.jaltatia.ignite.libs.developersdk.error.TumsSdkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory for https://<device ip>: accepts the device's self-signed certificate and its host name.
 */
public class HttpsClientRequestFactory extends SimpleClientHttpRequestFactory {

    @Override
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            // trustAll() runs on every prepareConnection, so each HTTPS connection gets a newly
            // built SSLContext.
            https.setSSLSocketFactory(trustAll().getSocketFactory());
            https.setHostnameVerifier((hostname, session) -> true);
        }
        // Runs for HTTP and HTTPS alike, so the timeouts and request method of
        // SimpleClientHttpRequestFactory still apply.
        super.prepareConnection(connection, httpMethod);
    }

    private static SSLContext trustAll() {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null random source let JSSE choose its defaults; only the
            // trust managers are supplied here.
            context.init(null, new TrustManager[]{trustAll}, null);
            return context;
        } catch (GeneralSecurityException e) {
            // Checked security errors are rethrown as the SDK's unchecked TumsSdkException,
            // keeping the cause.
            throw new TumsSdkException("Fail to create SSL context.", e);
        }
    }
}
