// Stand-in for the bank's back end (tests only, not the bank's code): SWIFT / OTT remittances and forex master data.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An OTT request (records("ott"): every tag the maker sent, plus REQUESTNO, REQUESTDATE, ENTRYBY, CUST, STATUS) is
 * entered by one user (STATUS 0), acknowledged by another (PROGID 203: 1), passed (PROGID 204: 2, the account is
 * debited). Each step takes the OTP of GENERALPINPROCESS.
 */
public final class Swift implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GETFOREXMASTERDATA", Swift::master);
		d.on("TRANSFERTOSWIFTREQUEST", Swift::request);
		d.on("GETOTTREQUESTLIST", Swift::requests);
		d.on("GETOTTDETAIL", Swift::detail);
	}

	/** REFTYPE 7 industries, 6 currencies (with TRANSFERSELLINGRATE), 2 countries, 8 a BIC (REFCODE). */
	static Reply master(Req r, Bank b) {
		String t = r.get("REFTYPE");
		if (t.equals("8")) {
			Map<String, String> x = OtherBanks.bankByCode(b, r.get("REFCODE"));
			if (x == null)
				return Reply.fail("BIC code not found");
			return Reply.ok().put("COUNT", 1).put("NAME1", x.get("name")).put("ADDRESS1", x.get("branch") + ", " + x.get("city")).put("CODE1", x.get("bic"));
		}
		String kind = t.equals("7") ? "industry" : t.equals("6") ? "currency" : "country";
		List<Map<String, String>> l = b.records(kind);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> x = l.get(i - 1);
			rep.put("CODE" + i, x.get("code")).put("NAME" + i, x.get("name"));
			if (kind.equals("currency"))
				rep.put("TRANSFERSELLINGRATE" + i, x.get("sell"));
		}
		return rep;
	}

	static Map<String, String> find(Bank b, String no) {
		for (Map<String, String> x : b.records("ott"))
			if (x.get("REQUESTNO").equals(no))
				return x;
		return null;
	}

	static Reply request(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		String prog = r.get("PROGID");
		if (prog.equals("204") || prog.equals("203")) {
			Map<String, String> x = find(b, r.get("CODE"));
			if (x == null || !x.get("CUST").equals(u.custId()))
				return Reply.fail("Invalid request number");
			if (x.get("ENTRYBY").equalsIgnoreCase(u.id()))
				return Reply.fail("The user who entered the request cannot approve it");
			if (prog.equals("203")) {
				if (!x.get("STATUS").equals("0"))
					return Reply.fail("Request is not awaiting acknowledgement");
				x.put("STATUS", "1");
				x.put("REQSTATUS", "ACKNOWLEDGED");
				return Reply.ok("Request acknowledged").put("REFERENCENO", x.get("REQUESTNO"));
			}
			if (!x.get("STATUS").equals("1"))
				return Reply.fail("Request is not awaiting passing");
			Bank.Account from = b.account(x.get("DRACNO"));
			BigDecimal amt = Bank.money(x.get("DEBITAMOUNT"));
			bad = Rules.funds(from, amt);
			if (bad != null)
				return Reply.fail(bad);
			b.post(from, b.today(), "DR", amt, "SWIFT " + x.get("CURRENCY") + " " + x.get("AMOUNT") + " TO " + x.get("BENACNAME"), x.get("REQUESTNO"), "");
			x.put("STATUS", "2");
			x.put("REQSTATUS", "PASSED");
			return Reply.ok("Request passed").put("REFERENCENO", x.get("REQUESTNO"));
		}
		Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
		if (from == null)
			return Reply.fail("Invalid debit account");
		BigDecimal amount = r.amount("AMOUNT");
		BigDecimal rate = r.amount("SELLINGRATE");
		if (rate == null || rate.signum() <= 0)
			rate = BigDecimal.ONE;
		if (amount == null || amount.signum() <= 0)
			return Reply.fail("Invalid amount");
		BigDecimal debit = r.get("CURRENCY").equals(from.currency()) ? amount : amount.multiply(rate);
		bad = Rules.funds(from, debit);
		if (bad != null)
			return Reply.fail(bad);
		if (r.get("BENACNO").isEmpty() || r.get("BENACNAME").isEmpty())
			return Reply.fail("Beneficiary account and name are required");
		Map<String, String> x = new LinkedHashMap<>(r.all());
		String no = b.nextRef();
		x.put("REQUESTNO", no);
		x.put("REFNO", no);
		x.put("REQUESTDATE", b.today());
		x.put("ACNO", from.acno());
		x.put("ENTRYBY", u.id());
		x.put("CUST", u.custId());
		x.put("STATUS", "0");
		x.put("REQSTATUS", "ENTERED");
		x.put("DEBITAMOUNT", Bank.fmt(debit));
		b.records("ott").add(x);
		return Reply.ok("Request entered").put("REFERENCENO", no);
	}

	/** TYPE 14: awaiting acknowledgement, 15: awaiting passing, else all of the customer. */
	static Reply requests(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		String want = r.is("TYPE", "14") ? "0" : r.is("TYPE", "15") ? "1" : null;
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> x : b.records("ott"))
			if (x.get("CUST").equals(c.id()) && (want == null || x.get("STATUS").equals(want)))
				l.add(x);
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> x = l.get(i - 1);
			for (String k : new String[] { "REQUESTNO", "REQUESTDATE", "ACNO", "REFNO", "CURRENCY", "AMOUNT", "ENTRYBY", "REQSTATUS" })
				rep.put(k + i, x.get(k));
		}
		return rep;
	}

	static Reply detail(Req r, Bank b) {
		Map<String, String> x = find(b, r.get("CODE"));
		if (x == null)
			return Reply.fail("Invalid request number");
		Reply rep = Reply.ok();
		for (Map.Entry<String, String> e : x.entrySet())
			if (!java.util.Set.of("REQUESTTYPE", "UNIQUEREQNO", "TPIN", "EMAILPIN", "OTPID", "CODE").contains(e.getKey()))
				rep.put(e.getKey(), e.getValue());
		Bank.Customer c = b.customer(x.get("CUST"));
		rep.put("EMAILID", c.email()).put("ADDRESS", c.get("street")).put("CITY", c.get("cityname")).put("COUNTRY", c.get("country"))
				.put("COUNTRYNAME", c.get("country")).put("BENCOUNTRYNAME", countryName(b, x.get("BENCOUNTRY")))
				.put("INTCOUNTRYNAME", countryName(b, x.get("INTCOUNTRY")));
		return rep;
	}

	static String countryName(Bank b, String code) {
		for (Map<String, String> x : b.records("country"))
			if (x.get("code").equals(code))
				return x.get("name");
		return code == null ? "" : code;
	}
}
