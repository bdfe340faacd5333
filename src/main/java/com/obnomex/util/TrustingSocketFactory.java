/*
 * Apache SSLSocketFactory whose https sockets come from its own TLS SSLContext, checked by a
 * PlatformTrustManager; createAuthClient registers it for https. The hostname verifier set on the
 * factory runs on each layered socket.
 */
package com.obnomex.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class TrustingSocketFactory extends SSLSocketFactory {
    /**
     * Field initializers run after super() returns and before the rest of the constructor, so the
     * context exists when init is called; getInstance's checked exception is why the constructor
     * declares NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustingSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        PlatformTrustManager tm = new PlatformTrustManager(this);
        // No key managers and the default random source; only the trust manager is supplied.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Checks the name after TLS setup on a socket layered over an existing connection; an
        // SSLException here stops the socket from being returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
