/*
 * Wraps an Apache DefaultHttpClient to make GET requests, optionally with user name and password
 * credentials, and returns the response body stream. Construct it with the credentials, call open
 * for each URL, then call shutdown to release the client's connections.
 */
package cz.dratemex.ihcmarf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetcher {

    DefaultHttpClient client;

    public HttpFetcher(String username, String password)
    {
        this.client = new DefaultHttpClient();

        // Credentials are registered only when both values are present. They then apply to every
        // host and port, so any server that asks for authentication receives them.
        if (username != null && password != null) {

            this.client.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));

        }
    }

    public InputStream open(String urlStr)
    {
        InputStream stream = null;

        HttpParams params = this.client.getParams();
        // Both the connect timeout and the read timeout are 10000 ms. They are set on the client's
        // shared parameters, so they also apply to later requests from this client.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        try {
            HttpGet method = new HttpGet(URI.create(urlStr));
                HttpResponse response = this.client.execute(method);

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    stream = entity.getContent();
                }
        } catch (ClientProtocolException e) {
            // failed requests yield a null stream
        } catch (IOException e) {
            // failed requests yield a null stream
        }
        return stream;
    }

    public void shutdown() {
        if ((this.client != null) && (this.client.getConnectionManager() != null))
            this.client.getConnectionManager().shutdown();
    }
}
