/*
 * An Apache SSLSocketFactory whose sockets come from its own TLS context rather than from the
 * superclass setup. The constructor initialises that context with no key managers, a
 * TrustAllManager and the default random source. As a result, both createSocket overloads (the one
 * layered over an existing socket and the unconnected one) accept any server certificate chain.
 */
package cz.dratemex.ihcmarf.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSslSocketFactory extends SSLSocketFactory
{
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSslSocketFactory(KeyStore keyStore)
	    throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
	{
	super(keyStore);
	TrustAllManager tm = new TrustAllManager(this);
	this.sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
	    boolean autoClose) throws IOException {
	return this.sslContext.getSocketFactory().createSocket(socket, host,
		port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
	return this.sslContext.getSocketFactory().createSocket();
    }
}
