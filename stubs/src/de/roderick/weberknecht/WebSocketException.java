/*
 * Stand-in for weberknecht's WebSocketException (de.roderick.weberknecht; the library is served by
 * no registry here): a socket could not be made, connected or closed.
 */
package de.roderick.weberknecht;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
