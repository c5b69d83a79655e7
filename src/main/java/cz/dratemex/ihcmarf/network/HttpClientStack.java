/*
 * Builds Apache HttpClient requests from Volley requests and runs them on the wrapped client,
 * replacing the toolbox stack's own request path. performRequest asks createRequest for a request
 * object chosen by the Volley method code, with any body attached. It then copies both header maps
 * onto it, lets onPrepareRequest adjust it, sets the timeouts and executes it on mClient. DELETE
 * is built as HttpDeleteWithBody, so unlike a plain DELETE it can carry a body.
 */
package cz.dratemex.ihcmarf.network;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpClientStack extends com.android.volley.toolbox.HttpClientStack {

    public HttpClientStack(HttpClient httpClient) {

        super(httpClient);
    }

    @Override
    public HttpResponse performRequest(com.android.volley.Request request, Map additionalHeaders) throws java.io.IOException, com.android.volley.AuthFailureError {

        HttpUriRequest httpRequest = createRequest(request, additionalHeaders);
        // The additional headers go on first and the request's own headers second. Because
        // addHeaders uses setHeader, a request header replaces an additional header of the same
        // name. Either map also replaces the Content-Type that createRequest added.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        onPrepareRequest(httpRequest);
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The connect timeout is fixed at 5000 ms whatever the request says. Only the socket read
        // timeout follows the request's retry policy, for example 120000 ms for requests from
        // RequestSender.sendRaw.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

        return mClient.execute(httpRequest);
    }

    /**
     * setHeader replaces any existing header with the same name, so when two maps share a key, the
     * map applied later wins. The raw Map passed in from performRequest is read as String to
     * String.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {

        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @SuppressWarnings("deprecation")
    static HttpUriRequest createRequest(com.android.volley.Request request, Map additionalHeaders) throws com.android.volley.AuthFailureError {

        HttpUriRequest httpRequest;
        // Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE with a body, 4 HEAD, 5 OPTIONS, 6 TRACE, 7
        // the toolbox HttpPatch class with a body. Any other value throws.
        switch (request.getMethod()) {
            // Code -1 picks the method from the body: POST when there is a body, GET when there is
            // none. It reads the body and content type through getPostBody() and getPostBodyContentType(), not getBody() and getBodyContentType().
            case -1:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    httpRequest = new HttpPost(request.getUrl());
                    httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getPostBodyContentType());
                    HttpEntity entity;
                    entity = new ByteArrayEntity(postBody);
                    ((HttpPost) httpRequest).setEntity(entity);
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            case 0:
                httpRequest = new HttpGet(request.getUrl());
                break;
            case 3:
                httpRequest = new HttpDeleteWithBody(request.getUrl());
                // The Content-Type header is added even when getBody returns null, so such a
                // DELETE goes out with a content type but no entity.
                httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                addBody((HttpEntityEnclosingRequestBase) httpRequest, request);
                break;
            case 1:
                httpRequest = new HttpPost(request.getUrl());
                httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                addBody((HttpEntityEnclosingRequestBase) httpRequest, request);
                break;
            case 2:
                httpRequest = new HttpPut(request.getUrl());
                httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                addBody((HttpEntityEnclosingRequestBase) httpRequest, request);
                break;
            case 4:
                httpRequest = new HttpHead(request.getUrl());
                break;
            case 5:
                httpRequest = new HttpOptions(request.getUrl());
                break;
            case 6:
                httpRequest = new HttpTrace(request.getUrl());
                break;
            case 7:
                httpRequest = new com.android.volley.toolbox.HttpClientStack.HttpPatch(request.getUrl());
                httpRequest.addHeader(HTTP.CONTENT_TYPE, request.getBodyContentType());
                addBody((HttpEntityEnclosingRequestBase) httpRequest, request);
                break;
            default:
                // The exception is thrown straight out of performRequest; no request is sent for
                // that method code.
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    /**
     * When getBody returns null no entity is set, and the request keeps whatever headers
     * createRequest already added.
     */
    private static void addBody(HttpEntityEnclosingRequestBase httpRequest,
                                com.android.volley.Request request) throws com.android.volley.AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            HttpEntity entity;
            entity = new ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }
}
