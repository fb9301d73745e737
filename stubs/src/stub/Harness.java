// Stand-in for the bank's back end and the device's CA store (tests only, not the bank's code): one call starts both.
package stub;

/** What the tests and the start command call: the device CA store and key store stand-ins, then the stand-in bank server. */
public final class Harness {
	private Harness() {
	}

	public static void start() {
		AndroidCaStore.install();
		AndroidKeyStore.install();
		BankServer.start();
	}
}
