// Stand-in for the bank's back end (tests only, not the bank's code): strRequest in, signed reply out.
package stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** The VSTL protocol around the handlers: request checksum, dispatch on REQUESTTYPE, errors as replies. */
public final class Wire {
	private Wire() {
	}

	/** Lower-case hex SHA-512 of the UTF-8 text (BankActivity.sha512Hex). */
	public static String sha512(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The request as the app builds it: {@code <VSTLREQUEST>..</VSTLREQUEST><VSTLCHECKSUM>sha512</VSTLCHECKSUM>}. */
	public static String sign(String vstlRequest) {
		return vstlRequest + "<VSTLCHECKSUM>" + sha512(vstlRequest) + "</VSTLCHECKSUM>";
	}

	/** Answers one strRequest sent to host/path. */
	static Reply answer(Dispatcher d, Bank bank, String host, String path, String strRequest) {
		if (strRequest == null)
			return Reply.fail("Invalid request: no strRequest");
		String body = strRequest;
		int c = strRequest.toUpperCase(Locale.ROOT).indexOf("<VSTLCHECKSUM>");
		if (c >= 0) {
			body = strRequest.substring(0, c);
			String given = new Req(host, path, strRequest.substring(c)).get("VSTLCHECKSUM");
			if (!sha512(body).equalsIgnoreCase(given))
				return Reply.fail("Checksum mismatch");
		}
		Req r = new Req(host, path, body);
		String type = r.type();
		if (type.isEmpty())
			return Reply.fail("Invalid request: no REQUESTTYPE");
		Dispatcher.Handler h = d.find(type, r.method);
		if (h == null)
			return Reply.fail("Request type " + type + " is not supported");
		try {
			synchronized (bank) {
				Reply reply = h.handle(r, bank);
				return reply == null ? Reply.fail("No reply") : reply;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Reply.fail("Server error: " + e);
		}
	}
}
