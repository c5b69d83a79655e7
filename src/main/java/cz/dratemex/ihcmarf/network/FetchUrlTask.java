/*
 * Runs an HTTP GET on a background thread. It takes a user name, password and URL, builds an
 * HttpFetcher and opens the URL, and returns nothing.
 */
package cz.dratemex.ihcmarf.network;

import android.os.AsyncTask;

public class FetchUrlTask extends AsyncTask
{

    @Override
    protected Object doInBackground(Object[] arg0) {
        return fetch((String[]) arg0);
    }

    // urls: user name, password and the url to request
    protected Void fetch(String... urls) {
        HttpFetcher fetcher = new HttpFetcher(urls[0], urls[1]);
        fetcher.open(urls[2]);

        return null;
    }

}
