/*
 * Apache HttpClient SSL socket factory whose sockets all come from its own TLS SSLContext. The
 * keyStore is given only to the superclass constructor. Both createSocket overloads use
 * sslContext's socket factory, which is set up with the platform defaults.
 */
package app.resources;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Socket factory that creates its sockets from its own TLS context.
 */
public class TlsSocketFactory extends SSLSocketFactory {

	/**
	 * This field initializer runs after super(keyStore) and before the rest of the constructor.
	 * Its possible NoSuchAlgorithmException is covered by the constructor's throws clause.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException,
														   KeyStoreException,
														   NoSuchAlgorithmException,
														   UnrecoverableKeyException {
		super(keyStore);

		// default platform trust managers validate the server certificate chain
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Creates an unconnected TLS socket from sslContext rather than from the superclass's own
		// context.
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket,
									  String host,
									  int port,
									  boolean autoClose) throws IOException {
		// Layers TLS for host and port over an already connected socket. When autoClose is true,
		// closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
