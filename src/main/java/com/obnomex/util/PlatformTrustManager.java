/*
 * Supplies an X509TrustManager that hands every check to the platform's default trust manager,
 * found through TrustManagerFactory; TrustingSocketFactory installs it in its own SSLContext so
 * https chains are judged by the platform trust store.
 */
package com.obnomex.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager {

    final TrustingSocketFactory owner;

    // the platform's default trust manager, which does the actual checks
    private final X509TrustManager platform;

    /**
     * Throws NoSuchAlgorithmException or KeyStoreException when the default factory can not be
     * made, so the socket factory build fails and createAuthClient falls back to its default
     * client.
     */
    PlatformTrustManager(TrustingSocketFactory owner) throws NoSuchAlgorithmException, KeyStoreException {
        this.owner = owner;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // Keeps the first X509 manager in the returned array; any later ones are ignored.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Without an X509 manager no check could be made, so construction fails instead of leaving
        // platform null.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        this.platform = found;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        platform.checkClientTrusted(xcs, string);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
        platform.checkServerTrusted(xcs, string);
    }
}
