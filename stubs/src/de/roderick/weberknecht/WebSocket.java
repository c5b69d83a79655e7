/*
 * Stand-in for weberknecht's WebSocket (de.roderick.weberknecht; the library is served by no
 * registry here): a ws:// or wss:// client connection that hands on to Java-WebSocket 1.3.0
 * (RFC 6455 handshake). connect() blocks until the connection is open and throws if it cannot be
 * opened; close() blocks until it is closed, waiting at most CLOSE_WAIT_MS for the server to
 * answer the close frame before it drops the connection. The handler hears onOpen, each text
 * message, and onClose once a connection that had opened ends; a failed connect reports only its
 * exception.
 */
package de.roderick.weberknecht;

import android.util.Log;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Unlike weberknecht's WebSocket, this one has no send(), so messages only flow from the server.
 */
public class WebSocket {

    private static final String TAG = "WebSocket";
    private static final long CLOSE_WAIT_MS = 2000;

    private final Client client;
    private WebSocketEventHandler eventHandler;
    private volatile boolean opened = false;
    private volatile boolean connectCalled = false;
    private volatile Exception lastError;
    private final CountDownLatch closed = new CountDownLatch(1);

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
        client.close();
        try {
            if (!closed.await(CLOSE_WAIT_MS, TimeUnit.MILLISECONDS)) {
                // the server did not answer the close frame
                client.getConnection().closeConnection(CloseFrame.ABNORMAL_CLOSE, "no answer to close");
            }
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
            closed.countDown();
            if (opened) {
                eventHandler.onClose();
            }
        }

        /**
         * Java-WebSocket 1.3.0 leaves a connection whose handshake it refused open until the
         * server drops it; ending it here lets connect() fail instead of waiting for that.
         */
        @Override
        public void onClosing(int code, String reason, boolean remote) {
            if (!opened) {
                getConnection().closeConnection(code, reason);
            }
        }

        @Override
        public void onError(Exception e) {
            lastError = e;
            Log.w(TAG, "error on " + getURI(), e);
        }
    }
}
