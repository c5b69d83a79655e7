/*
 * Stand-in for weberknecht's WebSocketMessage (de.roderick.weberknecht; the library is served by
 * no registry here): one text message received on a WebSocket.
 */
package de.roderick.weberknecht;

public class WebSocketMessage {

    private final String text;

    WebSocketMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
