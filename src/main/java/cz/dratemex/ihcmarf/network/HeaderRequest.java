/*
 * A Volley request that hands back the raw response body as bytes and keeps the response headers
 * on a public field for the caller. Caching is off and any supplied headers are sent.
 * parseNetworkResponse stores the headers before deliverResponse passes the body to the listener.
 */
package cz.dratemex.ihcmarf.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class HeaderRequest extends Request
{
    public Map responseHeaders;
    private Map customHeaders;
    private final Response.Listener listener;

    @Override
    protected void deliverResponse(Object response)
    {
        deliverBytes((byte[])response);
    }

    public HeaderRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap headers) {

        super(method, url, errorListener);
        this.setShouldCache(false);
        this.listener = listener;
        this.customHeaders = headers;
    }



    @Override
    protected Map getParams() {
        return null;
    }

    @Override
    public Map getHeaders() {
        // With no custom headers an empty map is returned, so no extra headers are added to the
        // request.
        return this.customHeaders != null ? this.customHeaders : new HashMap();
    }

    protected void deliverBytes(byte[] response)
    {
        this.listener.onResponse(response);
    }


    @Override
    protected Response parseNetworkResponse(NetworkResponse response)
    {
        // The headers are stored before the success response is built, so they are already set
        // when the listener receives the body.
        this.responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
