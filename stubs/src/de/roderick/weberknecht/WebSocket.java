/*
 * Stand-in for weberknecht's WebSocket (de.roderick.weberknecht; the library is served by no
 * registry here): a ws:// or wss:// client connection that hands on to Java-WebSocket 1.3.0
 * (RFC 6455 handshake). connect() blocks until the connection is open and throws if it cannot be
 * opened; close() blocks until it is closed. The handler hears onOpen, each text message, and
 * onClose once a connection that had opened ends; a failed connect reports only its exception.
 */
package de.roderick.weberknecht;

import android.util.Log;

import java.net.URI;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocket {

    private static final String TAG = "WebSocket";

    private final Client client;
    private WebSocketEventHandler eventHandler;
    private volatile boolean opened = false;
    private volatile boolean connectCalled = false;
    private volatile Exception lastError;

    public WebSocket(URI url) throws WebSocketException {
        String scheme = url.getScheme();
        if (!"ws".equals(scheme) && !"wss".equals(scheme)) {
            throw new WebSocketException("unsupported protocol: " + scheme);
        }
        client = new Client(url);
        if ("wss".equals(scheme)) {
            try {
                client.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(SSLContext.getDefault()));
            } catch (NoSuchAlgorithmException e) {
                throw new WebSocketException("no TLS for " + url, e);
            }
        }
    }

    public void setEventHandler(WebSocketEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void connect() throws WebSocketException {
        connectCalled = true;
        boolean open;
        try {
            open = client.connectBlocking();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WebSocketException("interrupted while connecting to " + client.getURI(), e);
        }
        if (!open) {
            throw new WebSocketException("error while connecting to " + client.getURI(), lastError);
        }
    }

    /** Closes the connection; a socket that was never connected has nothing to close. */
    public void close() throws WebSocketException {
        if (!connectCalled) {
            return;
        }
        try {
            client.closeBlocking();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new WebSocketException("interrupted while closing " + client.getURI(), e);
        }
    }

    private class Client extends WebSocketClient {

        Client(URI url) {
            super(url, new Draft_17());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            eventHandler.onOpen();
        }

        @Override
        public void onMessage(String message) {
            eventHandler.onMessage(new WebSocketMessage(message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (opened) {
                eventHandler.onClose();
            }
        }

        @Override
        public void onError(Exception e) {
            lastError = e;
            Log.w(TAG, "error on " + getURI(), e);
        }
    }
}
