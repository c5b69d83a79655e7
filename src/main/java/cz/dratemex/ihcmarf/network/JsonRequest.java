/*
 * A Volley JSON object request whose parser accepts an empty response body. The body is decoded
 * with the charset named in the response headers. Decoding errors and JSON errors come back as
 * ParseError responses instead of being thrown.
 */
package cz.dratemex.ihcmarf.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends JsonObjectRequest {

    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public JsonRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // The cast selects the JsonObjectRequest constructor that takes a JSONObject body, so this
        // request is sent without a body.
        super(method, url, (JSONObject) null, listener, errorListener);

    }

    // an empty body is parsed as an empty JSON object
    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset takes the charset from the Content-Type header. The bytes are decoded
            // before the emptiness check, so a zero-byte body becomes an empty string.
            String dataStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (!TextUtils.isEmpty(dataStr))
                return Response.success(new JSONObject(dataStr), HttpHeaderParser.parseCacheHeaders(response));
            else
                return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
