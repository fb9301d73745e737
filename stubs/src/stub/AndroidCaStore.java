// Stand-in for the device's CA store (tests only, not the bank's code): KeyStore "AndroidCAStore" trusting the stand-in bank server.
package stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BankActivity.createHttpClient() loads {@code KeyStore.getInstance("AndroidCAStore")} (the device's trusted CAs),
 * which a plain JVM lacks. This provider supplies that type; loaded with {@code load(null, null)} it holds one
 * trusted certificate: the stand-in server's, read from the key store at system property {@code stub.keystore}.
 */
public final class AndroidCaStore extends Provider {
	public static final String NAME = "StubAndroidCAStore";
	private static final long serialVersionUID = 1L;

	private AndroidCaStore() {
		super(NAME, "1.0", "Stand-in for the device CA store: trusts the stand-in bank server");
		putService(new Service(this, "KeyStore", "AndroidCAStore", Spi.class.getName(), null, null) {
			@Override
			public Object newInstance(Object param) {
				return new Spi();
			}
		});
	}

	/** Adds the provider once per JVM. */
	public static synchronized void install() {
		if (Security.getProvider(NAME) == null)
			Security.addProvider(new AndroidCaStore());
	}

	/** Trusted certificate entries only, kept in memory. */
	public static final class Spi extends KeyStoreSpi {
		private final Map<String, Certificate> certs = new LinkedHashMap<>();

		@Override
		public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
			certs.clear();
			KeyStore ks;
			try {
				ks = KeyStore.getInstance("PKCS12");
			} catch (KeyStoreException e) {
				throw new IOException(e);
			}
			// This store only ever holds the one certificate read from a local PKCS12 file and
			// ignores the stream and password given to load, whereas Android's AndroidCAStore
			// lists the device's system and user-installed CA certificates.
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
				ks.load(in, "changeit".toCharArray());
				certs.put("stub-bank", ks.getCertificate("bank"));
			} catch (KeyStoreException e) {
				throw new IOException(e);
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] password) { return null; }
		@Override
		public Certificate[] engineGetCertificateChain(String alias) { return null; }
		@Override
		public Certificate engineGetCertificate(String alias) { return certs.get(alias); }
		@Override
		public Date engineGetCreationDate(String alias) { return certs.containsKey(alias) ? new Date(0) : null; }
		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("read-only"); }
		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("read-only"); }
		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) { certs.put(alias, cert); }
		@Override
		public void engineDeleteEntry(String alias) { certs.remove(alias); }
		@Override
		public Enumeration<String> engineAliases() { return Collections.enumeration(certs.keySet()); }
		@Override
		public boolean engineContainsAlias(String alias) { return certs.containsKey(alias); }
		@Override
		public int engineSize() { return certs.size(); }
		@Override
		public boolean engineIsKeyEntry(String alias) { return false; }
		@Override
		public boolean engineIsCertificateEntry(String alias) { return certs.containsKey(alias); }
		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			for (Map.Entry<String, Certificate> e : certs.entrySet())
				if (e.getValue().equals(cert))
					return e.getKey();
			return null;
		}
		@Override
		public void engineStore(OutputStream stream, char[] password) throws IOException { throw new IOException("read-only"); }
	}
}
