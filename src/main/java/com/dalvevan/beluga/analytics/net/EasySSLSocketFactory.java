/*
 * Supplies TLS sockets to the Apache HTTP client for the https scheme. They come from a TLS
 * SSLContext initialised with the platform's default key managers, trust managers and random
 * source. Both socket paths run the browser-compatible host name check before returning, and close
 * the socket if it fails. One path is a fresh socket via connectSocket; the other is a layered
 * socket over an existing connection. The context is created lazily on first use and reused
 * afterwards.
 */
package com.dalvevan.beluga.analytics.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EasySSLSocketFactory implements LayeredSocketFactory {

    private SSLContext sslContext = null;

    public EasySSLSocketFactory() {
    }

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        } catch (Exception e) {
            // Any setup failure is rethrown as IOException, so callers only handle the socket
            // API's exception type.
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSslContext() throws IOException {
        if (this.sslContext == null)
            this.sslContext = createSslContext();
        return this.sslContext;
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port,
                                InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket
                : createSocket());

        // Binds locally only when an address or port was requested. A negative port becomes 0,
        // which lets the system choose one.
        if ((localAddress != null) || (localPort > 0)) {

            if (localPort < 0)
                localPort = 0;

            InetSocketAddress isa = new InetSocketAddress(localAddress,
                    localPort);
            sslSocket.bind(isa);
        }

        // connTimeout bounds the connect and soTimeout applies to reads afterwards; both come from
        // the client's params.
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        verifyHost(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host,
                port, autoClose);
        // The check runs after the layered socket is built, so a mismatched host closes it before
        // it is returned.
        verifyHost(host, sslSocket);
        return sslSocket;
    }

    private static void verifyHost(String host, SSLSocket sslSocket) throws IOException {
        try {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        } catch (IOException e) {
            try {
                sslSocket.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
    }

    /**
     * Any two instances compare equal, and hashCode matches that by returning the class hash.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(EasySSLSocketFactory.class))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {

        return EasySSLSocketFactory.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket socket) {
        return true;
    }

}
