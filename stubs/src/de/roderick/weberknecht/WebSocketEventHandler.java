/*
 * Stand-in for weberknecht's WebSocketEventHandler (de.roderick.weberknecht; the library is served
 * by no registry here): what a WebSocket reports, on its own thread.
 */
package de.roderick.weberknecht;

public interface WebSocketEventHandler {

    /** The connection is open. */
    void onOpen();

    void onMessage(WebSocketMessage message);

    /** A connection that was open has closed, from either end. */
    void onClose();
}
