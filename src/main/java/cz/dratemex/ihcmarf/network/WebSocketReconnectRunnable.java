/*
 * Wraps service.connect() in a Runnable so that a reconnect can be posted or scheduled to run
 * later.
 */
package cz.dratemex.ihcmarf.network;

/**
 * Runnable, který spustí připojení služby k WebSocketům.
 */
class WebSocketReconnectRunnable implements Runnable {
    final WebSocketService service;

    WebSocketReconnectRunnable(WebSocketService webSocketService) {
        service = webSocketService;
    }

    @Override
    public void run() {
        service.connect();
    }
}
