/*
 * An X509TrustManager whose check methods return without throwing, so every client and server
 * certificate chain is accepted. getAcceptedIssuers returns null. It keeps a reference to the
 * factory that created it.
 */
package cz.dratemex.ihcmarf.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager
{
    TrustAllManager(TrustAllSslSocketFactory factory)
    {
	this.factory = factory;
    }

    final TrustAllSslSocketFactory factory;

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
	    String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
	    String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
	return null;
    }
}
