/*
 * Every socket is created by an inner factory taken from a TLS context built on the one trust
 * manager. Each socket is then passed through enableTls before it is returned. The cipher-suite
 * queries go straight to the inner factory.
 */
package com.elneria.app.Util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS socket factory over the given trust manager that switches on TLS 1.1 and 1.2 on every
 * socket it makes, since older Androids support them but leave them off.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {
    private SSLSocketFactory factory;

    public SSLSocketFactoryCompat(X509TrustManager trustManager) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom lets the
        // context pick its default.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        this.factory = sslContext.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // Sockets that are not SSLSocket are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // The list is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size and cannot be added to.
            List<String> enabled = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            for (String protocol : new String[]{"TLSv1.1", "TLSv1.2"}) {
                // Only protocols the socket supports are added, since setEnabledProtocols rejects
                // unsupported names. Protocols already enabled are kept, so enabled [TLSv1]
                // becomes [TLSv1, TLSv1.1, TLSv1.2].
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }

    public String[] getDefaultCipherSuites() {
        return this.factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.factory.getSupportedCipherSuites();
    }

    /**
     * This socket is still unconnected, so the protocols are set before the handshake.
     */
    public Socket createSocket() throws IOException {
        return enableTls(this.factory.createSocket());
    }

    /**
     * This is the layered form over an existing connected socket, such as a proxy tunnel, and it
     * gets the same protocol change.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls(this.factory.createSocket(socket, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(this.factory.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(this.factory.createSocket(host, port, localHost, localPort));
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(this.factory.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(this.factory.createSocket(address, port, localAddress, localPort));
    }
}
