// Stand-in for the bank's back end (tests only, not the bank's code): demat (scripts, holdings, transactions) at the fixed-IP service.
package stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Rows of records("script") (isin, name, type, facevalue, rate), records("holding") (dpid, clientid, isin, qty), records("demattxn") (dpid, clientid, isin, date, qty, trigger). */
public final class Demat implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("DEMATSCRIPTENQUIRY", Demat::scripts);
		d.on("DEMATHOLDINGENQUIRY", Demat::holdings);
		d.on("TRANSACTIONENQUIRY", Demat::transactions);
	}

	static Map<String, String> script(Bank b, String isin) {
		return Bills.first(b, "script", "isin", isin);
	}

	/** By ISIN, else by (part of) the company name. */
	static Reply scripts(Req r, Bank b) {
		List<Map<String, String>> l = new ArrayList<>();
		String isin = r.get("ISINNO"), name = r.get("COMPANYNAME").toUpperCase();
		for (Map<String, String> s : b.records("script"))
			if (!isin.isEmpty() ? s.get("isin").equalsIgnoreCase(isin) : s.get("name").toUpperCase().contains(name))
				l.add(s);
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> s = l.get(i - 1);
			rep.put("SRNO" + i, i).put("ISIN" + i, s.get("isin")).put("COMPANYNAME" + i, s.get("name")).put("FACEVALUE" + i, s.get("facevalue"))
					.put("MARKETRATE" + i, s.get("rate"));
		}
		return rep;
	}

	static boolean owner(Req r, Map<String, String> h) {
		return h.get("dpid").equalsIgnoreCase(r.get("DPID")) && h.get("clientid").equalsIgnoreCase(r.get("CLIENTID"));
	}

	static Reply holdings(Req r, Bank b) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> h : b.records("holding"))
			if (owner(r, h))
				l.add(h);
		if (l.isEmpty())
			return Reply.fail("No holdings for this DP id and client id").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> h = l.get(i - 1), s = script(b, h.get("isin"));
			BigDecimal rate = Bank.money(s.get("rate")), qty = new BigDecimal(h.get("qty"));
			rep.put("SRNO" + i, i).put("ISIN" + i, h.get("isin")).put("COMPANYNAME" + i, s.get("name")).put("SCRIPTTYPE" + i, s.get("type"))
					.put("BALANCE" + i, h.get("qty")).put("MARKETRATE" + i, rate).put("MARKETVALUE" + i, rate.multiply(qty));
		}
		return rep;
	}

	static Reply transactions(Req r, Bank b) {
		LocalDate from = r.date("FDATE"), to = r.date("TDATE");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> t : b.records("demattxn")) {
			LocalDate d = Req.parseDate(Cheques.date(b, t.get("date")));
			if (owner(r, t) && (r.get("ISINNO").isEmpty() || t.get("isin").equalsIgnoreCase(r.get("ISINNO")))
					&& (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to)))
				l.add(t);
		}
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> t = l.get(i - 1), s = script(b, t.get("isin"));
			rep.put("SRNO" + i, i).put("ISIN" + i, t.get("isin")).put("COMPANYNAME" + i, s.get("name")).put("SCRIPTTYPE" + i, s.get("type"))
					.put("QTY" + i, t.get("qty")).put("MARKETRATE" + i, s.get("rate")).put("TRIGGERPRICE" + i, t.getOrDefault("trigger", ""));
		}
		return rep;
	}
}
