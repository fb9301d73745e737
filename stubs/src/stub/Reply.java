// Stand-in for the bank's back end (tests only, not the bank's code): one reply in the ASMX shape the app reads.
package stub;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * {@code <string xmlns="http://tempuri.org/">} holding the XML-escaped {@code <VSTLRESPONSE>..</VSTLRESPONSE>} and
 * {@code <VSTLCHECKSUM>}. The app upper-cases the reply before it checks the checksum, so values go out upper-case
 * (except {@link #putRaw}) and the checksum is the sha512 of the upper-cased VSTLRESPONSE text.
 */
public final class Reply {
	private final Map<String, String> tags = new LinkedHashMap<>();
	private final Map<String, Boolean> raw = new LinkedHashMap<>();
	private boolean upperEntities;

	private Reply(String code, String desc) {
		tags.put("RESULTCODE", code);
		tags.put("RESULTDESC", desc);
	}

	public static Reply ok() { return new Reply("0", "SUCCESS"); }
	public static Reply ok(String desc) { return new Reply("0", desc); }
	public static Reply fail(String desc) { return new Reply("1", desc); }
	public static Reply fail(String code, String desc) { return new Reply(code, desc); }

	public Reply desc(String desc) { tags.put("RESULTDESC", desc); return this; }

	public Reply put(String tag, Object value) {
		tags.put(tag.toUpperCase(Locale.ROOT), value instanceof BigDecimal ? Bank.fmt((BigDecimal) value) : String.valueOf(value == null ? "" : value));
		return this;
	}

	/** A value whose case matters to its reader (Base64 documents, images). */
	public Reply putRaw(String tag, String value) {
		put(tag, value);
		raw.put(tag.toUpperCase(Locale.ROOT), true);
		return this;
	}

	/**
	 * For readers that parse the reply without upper-casing it (instance parseTagValue looks for "&amp;LT;TAG&amp;GT;"):
	 * write the escapes upper-case.
	 */
	public Reply rawCase() { upperEntities = true; return this; }

	public String get(String tag) { String v = tags.get(tag.toUpperCase(Locale.ROOT)); return v == null ? "" : v; }
	public String code() { return get("RESULTCODE"); }
	public boolean isOk() { return code().equals("0"); }

	/** The {@code <VSTLRESPONSE>..</VSTLRESPONSE>} text. */
	public String inner() {
		StringBuilder b = new StringBuilder("<VSTLRESPONSE>");
		for (Map.Entry<String, String> e : tags.entrySet()) {
			String v = e.getValue();
			if (!raw.containsKey(e.getKey()))
				v = v.toUpperCase(Locale.ROOT);
			b.append('<').append(e.getKey()).append('>').append(xml(v)).append("</").append(e.getKey()).append('>');
		}
		return b.append("</VSTLRESPONSE>").toString();
	}

	public String render() {
		String inner = inner();
		String sum = "<VSTLCHECKSUM>" + Wire.sha512(inner.toUpperCase(Locale.ROOT)) + "</VSTLCHECKSUM>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + esc(inner + sum) + "</string>";
	}

	private String esc(String s) {
		s = xml(s);
		return upperEntities ? s.replace("&amp;", "&AMP;").replace("&lt;", "&LT;").replace("&gt;", "&GT;") : s;
	}

	static String xml(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	@Override
	public String toString() { return inner(); }
}
