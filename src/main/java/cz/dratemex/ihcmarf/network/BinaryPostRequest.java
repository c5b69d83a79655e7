/*
 * Wraps a Volley request so that a caller-supplied byte array is sent as the HTTP body and the
 * server's reply reaches a listener as text. Volley calls parseNetworkResponse on its worker
 * thread to decode the bytes and read the cache headers. It then calls deliverResponse, which
 * passes the resulting string to the stored listener.
 */
package cz.dratemex.ihcmarf.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley požadavek, který v těle odešle binární data a odpověď serveru
 * vrátí jako řetězec.
 */
public class BinaryPostRequest extends Request<String> {
    private final byte[] body;
    private final Response.Listener listener;

    public BinaryPostRequest(int method, String url, Response.Listener listener,
                             Response.ErrorListener errorListener, byte[] body) {
        super(method, url, errorListener);
        // The array is stored without copying, so any change the caller makes to it before the
        // request is sent goes out on the wire.
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<String> parsed;
        try {
            // The charset is taken from the Content-Type header by HttpHeaderParser. The cache
            // headers are attached so that Volley can cache the text result.
            parsed = Response.success(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes a ParseError, so the error listener is called
            // instead of the success listener.
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

    /**
     * předá textovou odpověď ze serveru listeneru
     */
    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        return body;
    }
}
