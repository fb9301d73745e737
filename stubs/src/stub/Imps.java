// Stand-in for the bank's back end (tests only, not the bank's code): IMPS (MMID per account and mobile, IMPS payments).
package stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** MMIDs live in {@code records("mmid")} (acno, mobile, mmid); IMPS payments in {@code records("imps")} and as outward payments. */
public final class Imps implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GENMMID", Imps::generate);
		d.on("RETRIEVEMMID", Imps::retrieve);
		d.on("DELMMID", Imps::delete);
		d.on("IMPSPAYMENT", Imps::pay);
		d.on("GETIMPSTRN", Imps::transactions);
	}

	static Map<String, String> find(Bank b, String acno) {
		for (Map<String, String> m : b.records("mmid"))
			if (m.get("acno").equals(acno))
				return m;
		return null;
	}

	/** An account of the user's own; with a TPIN when the screen sends one (GenerateMMID and DeleteMMID send none). */
	static String refused(Req r, Bank.User u, Bank.Account a) {
		if (a == null)
			return "Invalid account number";
		return r.get("TPIN").isEmpty() ? null : Rules.tpin(r, u, "TPIN");
	}

	static Reply generate(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account a = Rules.own(b, u, r.get("ACNO"));
		String bad = refused(r, u, a);
		if (bad != null)
			return Reply.fail(bad);
		if (find(b, a.acno()) != null)
			return Reply.fail("MMID already generated for this account");
		String mob = r.get("MOBNO").isEmpty() ? b.customer(a.custId()).mobile() : r.get("MOBNO");
		Map<String, String> m = new LinkedHashMap<>();
		m.put("acno", a.acno());
		m.put("mobile", mob);
		m.put("mmid", "9" + a.acno().substring(Math.max(0, a.acno().length() - 6)));
		b.records("mmid").add(m);
		return Reply.ok("MMID generated successfully").put("MMID", m.get("mmid"));
	}

	static Reply retrieve(Req r, Bank b) {
		Bank.Account a = Rules.own(b, Rules.user(r, b), r.get("ACNO"));
		Map<String, String> m = a == null ? null : find(b, a.acno());
		if (m == null)
			return Reply.fail("No MMID for this account");
		return Reply.ok().put("MMID", m.get("mmid"));
	}

	static Reply delete(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account a = Rules.own(b, u, r.get("ACNO"));
		String bad = refused(r, u, a);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> m = find(b, a.acno());
		if (m == null)
			return Reply.fail("No MMID for this account");
		b.records("mmid").remove(m);
		return Reply.ok("MMID deleted successfully");
	}

	/** PREVIEW=1 holds (SCROLLID); PREVIEW=0 with TSCROLLID releases it; otherwise one step with the TPIN. */
	static Reply pay(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		Map<String, String> d = new LinkedHashMap<>();
		d.put("kind", "IMPS");
		d.put("dr", r.get("DRACNO"));
		d.put("amount", r.get(r.has("TRNAMOUNT") ? "TRNAMOUNT" : "AMOUNT"));
		d.put("type", r.get("IMPSTRNTYPE"));
		d.put("mobile", r.get("MOBNO"));
		d.put("mmid", r.get("MMID"));
		d.put("ifsc", r.get("IFSC"));
		d.put("recacno", r.get("BACNO"));
		d.put("particulars", r.get("PARTICULARS").isEmpty() ? r.get("DEBITREMARKS") : r.get("PARTICULARS"));
		String bad = check(b, u, d);
		if (r.is("PREVIEW", "1")) {
			return bad != null ? Reply.fail(bad) : Transfers.hold(b, u, d);
		}
		String scroll = r.get("TSCROLLID");
		if (!scroll.isEmpty() && !scroll.equals("0")) {
			Transfers.Held h = Transfers.release(r, b, u, scroll, true);
			if (h.error != null)
				return Reply.fail(h.error);
			d = h.details;
			bad = check(b, u, d);
		} else {
			if (bad == null)
				bad = Rules.tpin(r, u, "TPIN");
			scroll = b.nextRef();
		}
		if (bad != null)
			return Reply.fail(bad);
		Bank.Account from = Rules.own(b, u, d.get("dr"));
		d.put("recname", d.get("type").equals("1") ? "MOBILE " + d.get("mobile") : d.get("recacno"));
		d.put("bank", d.get("type").equals("1") ? d.get("mmid") : d.get("ifsc"));
		Map<String, String> m = byMobile(b, d);
		if (m != null) {
			d.put("recacno", m.get("acno"));
			b.transfer(from, b.account(m.get("acno")), Bank.money(d.get("amount")), "IMPS TO " + d.get("mobile"), "IMPS FROM " + from.name(), scroll);
		} else
			OtherBanks.send(b, u, from, Bank.money(d.get("amount")), null, d, scroll);
		Map<String, String> t = new LinkedHashMap<>(d);
		t.put("ref", scroll);
		t.put("amount", Bank.fmt(Bank.money(d.get("amount"))));
		t.put("date", b.today());
		t.put("cust", u.custId());
		t.put("status", "SUCCESS");
		b.records("imps").add(t);
		return Reply.ok("IMPS transfer successful. Reference " + scroll).put("SCROLLID", scroll).put("IMPSTRNREFNO", scroll);
	}

	/** The MMID generated for an account of this bank that a mobile + MMID transfer names, or null. */
	static Map<String, String> byMobile(Bank b, Map<String, String> d) {
		for (Map<String, String> m : b.records("mmid"))
			if (d.get("type").equals("1") && m.get("mmid").equals(d.get("mmid")) && m.get("mobile").endsWith(d.get("mobile")))
				return m;
		return null;
	}

	static String check(Bank b, Bank.User u, Map<String, String> d) {
		Bank.Account from = Rules.own(b, u, d.get("dr"));
		if (from == null)
			return "Invalid debit account";
		if (d.get("type").equals("1") ? d.get("mobile").isEmpty() || d.get("mmid").isEmpty() : d.get("ifsc").isEmpty() || d.get("recacno").isEmpty())
			return d.get("type").equals("1") ? "Mobile number and MMID are required" : "IFSC and account number are required";
		if (d.get("type").equals("1") && byMobile(b, d) == null)
			return "No account is registered for this mobile number and MMID";
		if (d.get("type").equals("1") && byMobile(b, d).get("acno").equals(from.acno()))
			return "Debit and credit accounts are the same";
		BigDecimal amount;
		try {
			amount = Bank.money(d.get("amount"));
		} catch (NumberFormatException e) {
			return "Invalid amount";
		}
		return Rules.funds(from, amount);
	}

	/** IMPSTRNREFNO: that payment; else the customer's payments (from account ACNO when given) between SDATE and EDATE. */
	static Reply transactions(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		String ref = r.get("IMPSTRNREFNO");
		LocalDate from = r.date("SDATE"), to = r.date("EDATE");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> t : b.records("imps")) {
			LocalDate d = Req.parseDate(t.get("date"));
			if (c != null && t.get("cust").equals(c.id()) && (!ref.isEmpty() ? t.get("ref").equals(ref)
					: (r.get("ACNO").isEmpty() || t.get("dr").equals(r.get("ACNO"))) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))))
				l.add(t);
		}
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Map<String, String> f = l.get(0);
		boolean mmid = f.get("type").equals("1");
		Reply rep = Reply.ok().put("TRNTYPE", mmid ? "IMPS P2P (MMID)" : "IMPS P2A (IFSC)").put("TRNDATE", f.get("date")).put("TRNAMT", f.get("amount")).put("ACNO", f.get("dr"))
				.put("BENMMID", mmid ? f.get("mmid") : f.get("ifsc")).put("BENMOB", mmid ? f.get("mobile") : f.get("recacno")).put("STATUS", f.get("status")).put("IMPSMSG", "TRANSACTION SUCCESSFUL")
				.put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> t = l.get(i - 1);
			rep.put("DAILYAUTO" + i, t.get("ref")).put("DAILYTRNDATE" + i, t.get("date")).put("TRNAMOUNT" + i, t.get("amount"))
					.put("IMPSTRNTYPE" + i, t.get("type")).put("MMID" + i, t.get("mmid")).put("MOBNO" + i, t.get("mobile"))
					.put("IFSC" + i, t.get("ifsc")).put("BENACNO" + i, t.get("recacno"));
		}
		return rep;
	}
}
