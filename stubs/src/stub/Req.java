// Stand-in for the bank's back end (tests only, not the bank's code): one request as the app sends it.
package stub;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Locale;

/** The {@code <VSTLREQUEST>} text of one call, with the URL it came to. Tag look-ups ignore case. */
public final class Req {
	/** The key the app's BankActivity.xorEncodeBase64 uses for passwords, PINs and OTPs. */
	public static final String KEY = "TorletecKey";

	public final String host, path, method, xml;
	private final String upper;

	public Req(String host, String path, String xml) {
		this.host = host == null ? "" : host;
		this.path = path;
		this.method = path.substring(path.lastIndexOf('/') + 1);
		this.xml = xml;
		this.upper = xml.toUpperCase(Locale.ROOT);
	}

	public String type() { return get("REQUESTTYPE"); }

	public boolean has(String tag) { return upper.contains("<" + tag.toUpperCase(Locale.ROOT) + ">"); }

	/** Text of the first {@code <TAG>..</TAG>} (entities decoded, trimmed), "" when absent. */
	public String get(String tag) {
		String t = tag.toUpperCase(Locale.ROOT);
		int i = upper.indexOf("<" + t + ">");
		if (i < 0)
			return "";
		i += t.length() + 2;
		int j = upper.indexOf("</" + t + ">", i);
		int k = upper.indexOf('<', i);
		if (j < 0 || (k >= 0 && k < j))
			j = k < 0 ? xml.length() : k;
		return unescape(xml.substring(i, j)).trim();
	}

	public boolean is(String tag, String value) { return get(tag).equalsIgnoreCase(value); }

	/** Every simple {@code <TAG>value</TAG>} of the request, tag names upper-case, first occurrence kept. */
	public java.util.Map<String, String> all() {
		java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
		java.util.regex.Matcher x = java.util.regex.Pattern.compile("<([A-Za-z0-9_]+)>([^<]*)</\\1>").matcher(xml);
		while (x.find())
			m.putIfAbsent(x.group(1).toUpperCase(Locale.ROOT), unescape(x.group(2)).trim());
		return m;
	}

	/** The signed-in user named by the request. */
	public String user() {
		String u = get("USERALPHACODE");
		return u.isEmpty() ? get("USERIDLOG") : u;
	}

	/** A password / PIN / OTP field, decoded from xorEncodeBase64. */
	public String secret(String tag) { return decode(get(tag)); }

	public BigDecimal amount(String tag) {
		try {
			return Bank.money(get(tag));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A date in any of the forms the app sends (dd/MM/yyyy, yyyyMMdd, dd-MM-yyyy, dd/MMM/yyyy, ddMMyyyy); null if none. */
	public LocalDate date(String tag) { return parseDate(get(tag)); }

	public static LocalDate parseDate(String s) {
		for (String p : new String[] { "dd/MM/yyyy", "d/M/yyyy", "yyyyMMdd", "dd-MM-yyyy", "dd/MMM/yyyy", "dd-MMM-yyyy", "ddMMyyyy", "yyyy-MM-dd" }) {
			try {
				return LocalDate.parse(s.trim(), new java.time.format.DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(Locale.ENGLISH));
			} catch (RuntimeException e) {
				// next form
			}
		}
		return null;
	}

	public static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Reverses BankActivity.xorEncodeBase64: Base64 (with the app's [VBLF]/[PLUS] stand-ins), then XOR with KEY. */
	public static String decode(String enc) {
		String b = enc.replace("[VBLF]", "").replace("[PLUS]", "+").replaceAll("\\s", "");
		if (b.isEmpty())
			return "";
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(b);
		} catch (IllegalArgumentException e) {
			return enc;
		}
		String x = new String(bytes, StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < x.length(); i++)
			out.append((char) (x.charAt(i) ^ KEY.charAt(i % KEY.length())));
		return out.toString();
	}

	/** What the app sends: the same cyclic XOR, then Base64 (for clients written for tests). */
	public static String encode(String plain) {
		StringBuilder x = new StringBuilder();
		for (int i = 0; i < plain.length(); i++)
			x.append((char) (plain.charAt(i) ^ KEY.charAt(i % KEY.length())));
		return Base64.getMimeEncoder().encodeToString(x.toString().getBytes(StandardCharsets.UTF_8));
	}
}
