/*
 * Creates TLS sockets for the push connection by passing every createSocket call to the platform's
 * default SSLSocketFactory and returning its socket through handshake. Cipher suite lists also
 * come straight from that default factory, so this class adds no settings of its own.
 */
package com.calnonia.core.protocol.pushserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for the long connection to the push server, with the platform's trusted
 * certificates; the handshake happens with the first traffic, after the caller has set the socket
 * up (client mode, timeouts).
 */
public class PushSslSocketFactory extends SSLSocketFactory {

    /**
     * Read once per instance from SSLSocketFactory.getDefault(), which uses the platform's default
     * SSL context.
     */
    private final SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * Hands the socket back unchanged and starts no handshake, so every createSocket overload
     * returns exactly what the default factory built.
     */
    private static Socket handshake(Socket socket) throws IOException {
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket s; with autoClose true, closing the TLS
        // socket also closes s.
        return handshake(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return handshake(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return handshake(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return handshake(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return handshake(delegate.createSocket(address, port, localAddress, localPort));
    }
}
