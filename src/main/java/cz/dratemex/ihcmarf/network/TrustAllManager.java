/*
 * Checks TLS peer certificates for a socket factory. Each server check hands the chain to the
 * platform's default X509 trust manager, which is built anew on every call, while client checks
 * return without looking at the chain.
 */
package cz.dratemex.ihcmarf.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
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
	    String authType) throws CertificateException {
	// The server's chain is checked against the platform's trusted certificates.
	try {
	    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    // A null KeyStore makes the factory use its default trust source, and the first manager it
	    // returns is assumed to be an X509TrustManager.
	    tmf.init((KeyStore) null);
	    ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, authType);
	} catch (NoSuchAlgorithmException | KeyStoreException e) {
	    // The interface method may only throw CertificateException, so setup failures are wrapped,
	    // and the handshake then rejects the server.
	    throw new CertificateException(e);
	}
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
	return null;
    }
}
