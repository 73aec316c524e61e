/*
 * Supplies a shared HostnameVerifier and X509TrustManager for HTTPS clients. The verifier passes
 * each check to HttpsURLConnection's default verifier, and the trust manager checks server chains
 * with the platform's default TrustManagerFactory, reporting failures as CertificateException.
 */
package com.lzy.okgo.a;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class a_2 {
    public static HostnameVerifier b = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession session) {
            // Fetches the default on each call, so a later change to the default verifier also
            // applies here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
        }
    };
    public static X509TrustManager a = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Validates the server chain against the platform's trusted CAs
            TrustManagerFactory factory;
            try {
                factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Passing null to init selects the default system trust store; the factory is
                // built again on every check.
                factory.init((KeyStore) null);
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                    // Only the first X509TrustManager decides: its exception propagates, and
                    // return ends the search once it passes.
                    return;
                }
            }
            // Reached only when the factory offers no X509 manager, so the chain is rejected.
            throw new CertificateException("No X509TrustManager available");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };
}
