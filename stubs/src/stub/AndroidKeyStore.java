// Stand-in for the device's key store (tests only, not the bank's code): KeyStore and KeyGenerator "AndroidKeyStore".
package stub;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * loginnew's fingerprint sign-in makes an AES key in the device's key store ({@code KeyGenerator.getInstance("AES",
 * "AndroidKeyStore")} with a KeyGenParameterSpec naming the alias) and reads it back from
 * {@code KeyStore.getInstance("AndroidKeyStore")}. A plain JVM has neither: this provider keeps the keys in memory.
 */
public final class AndroidKeyStore extends Provider {
	public static final String NAME = "AndroidKeyStore";
	private static final long serialVersionUID = 1L;
	/**
	 * Keys are held only for the life of the JVM, unlike the device key store, which keeps them
	 * across app restarts.
	 */
	static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

	private AndroidKeyStore() {
		super(NAME, "1.0", "Stand-in for the device key store: AES keys kept in memory");
		putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
			@Override
			public Object newInstance(Object param) {
				return new Store();
			}
		});
		putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
			@Override
			public Object newInstance(Object param) {
				return new Generator();
			}
		});
	}

	/** Adds the provider once per JVM. */
	public static synchronized void install() {
		if (Security.getProvider(NAME) == null)
			Security.addProvider(new AndroidKeyStore());
	}

	/** Makes a 256-bit AES key under the alias the spec names (KeyGenParameterSpec.getKeystoreAlias()). */
	public static final class Generator extends KeyGeneratorSpi {
		private String alias = "";

		@Override
		protected void engineInit(SecureRandom random) {
		}

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			try {
				// Only the alias is read from the spec, unlike on Android, which also applies the
				// key size, purposes and any user-authentication setting. Here every key is
				// 256-bit and is usable without authentication.
				alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
		}

		@Override
		protected SecretKey engineGenerateKey() {
			byte[] k = new byte[32];
			new SecureRandom().nextBytes(k);
			// Unlike Android Keystore secret keys, whose getEncoded gives null, this key exposes
			// its raw bytes.
			SecretKey key = new SecretKeySpec(k, "AES");
			KEYS.put(alias, key);
			return key;
		}
	}

	/** The generated keys, by alias. */
	public static final class Store extends KeyStoreSpi {
		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}
		@Override
		public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
		@Override
		public Certificate[] engineGetCertificateChain(String alias) { return null; }
		@Override
		public Certificate engineGetCertificate(String alias) { return null; }
		@Override
		public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date(0) : null; }
		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("not supported"); }
		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException { throw new KeyStoreException("not supported"); }
		@Override
		public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
		@Override
		public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
		@Override
		public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
		@Override
		public int engineSize() { return KEYS.size(); }
		@Override
		public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
		@Override
		public boolean engineIsCertificateEntry(String alias) { return false; }
		@Override
		public String engineGetCertificateAlias(Certificate cert) { return null; }
		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}
	}
}
