// Stand-in for the bank's back end (tests only, not the bank's code): cheque books, cheque status, stop payments.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cheque books are rows of records("chequebook") (acno, from, to, date), presented cheques of records("cheque")
 * (acno, no, status, amount, date, payee); stop payments go to records("stoppayment"), book requests to
 * records("chequebookrequest").
 */
public final class Cheques implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GETCHEQUEBOOKPAGES", Cheques::pages);
		d.on("CHEQUEBOOKREQUEST", Cheques::request);
		d.on("GETCHEQUESTATUS", Cheques::status);
		d.on("STOPPAYMENT", Cheques::stop);
		d.on("STOPPAYREVLIST", Cheques::stopList);
		d.on("STOPPAYMENTREVERSAL", Cheques::revoke);
		d.on("DEBITCLGTRNLIST", Cheques::clearing);
	}

	static String date(Bank b, String v) {
		return v != null && v.matches("-?\\d+") ? b.workingDate.plusDays(Integer.parseInt(v)).format(Bank.DMY) : v == null ? "" : v;
	}

	static long no(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static boolean issued(Bank b, String acno, long no) {
		for (Map<String, String> k : b.records("chequebook"))
			if (k.get("acno").equals(acno) && no >= no(k.get("from")) && no <= no(k.get("to")))
				return true;
		return false;
	}

	static Map<String, String> find(Bank b, String kind, String acno, long no) {
		for (Map<String, String> c : b.records(kind))
			if (c.get("acno").equals(acno) && no(c.get("no")) == no)
				return c;
		return null;
	}

	static Reply pages(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		String[] p = b.bank.getOrDefault("chequepages", "10,25,50").split(",");
		Reply rep = Reply.ok().put("COUNT", p.length);
		for (int i = 1; i <= p.length; i++)
			rep.put("PNO" + i, p[i - 1].trim());
		return rep;
	}

	static Reply request(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account a = Rules.own(b, u, r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		if (!a.baseType().equals("2") && !a.baseType().equals("3") && !a.baseType().equals("4"))
			return Reply.fail("Cheque books are not issued on this account");
		if (!java.util.Arrays.asList(b.bank.getOrDefault("chequepages", "10,25,50").split(",")).contains(r.get("CHEQUEBOOKPAGES")))
			return Reply.fail("Invalid number of leaves");
		Map<String, String> q = new LinkedHashMap<>();
		String ref = b.nextRef();
		q.put("ref", ref);
		q.put("acno", a.acno());
		q.put("pages", r.get("CHEQUEBOOKPAGES"));
		q.put("books", r.get("NUMBEROFBOOKS").isEmpty() ? "1" : r.get("NUMBEROFBOOKS"));
		q.put("date", b.today());
		q.put("status", "REQUESTED");
		b.records("chequebookrequest").add(q);
		return Reply.ok("Cheque book request registered").put("REFERENCENO", ref);
	}

	static Reply status(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		long n = no(r.get("CHEQUENUMBER"));
		if (a == null)
			return Reply.fail("Invalid account number");
		if (!issued(b, a.acno(), n))
			return Reply.fail("Cheque number not issued on this account");
		Map<String, String> c = find(b, "cheque", a.acno(), n), s = find(b, "stoppayment", a.acno(), n);
		String st = s != null ? "STOPPED" : c != null ? c.get("status") : "UNUSED";
		return Reply.ok().put("ACCOUNTNUMBER", a.acno()).put("CHEQUENUMBER", r.get("CHEQUENUMBER")).put("CHEQUESTATUS", st)
				.put("STATUSDATE", s != null ? s.get("date") : c != null ? date(b, c.get("date")) : "")
				.put("CHEQUEAMOUNT", c != null ? c.get("amount") : "0.00")
				.put("CHEQUEDESCRIPTION", s != null ? "STOP PAYMENT: " + s.get("reason") : c != null ? c.get("payee") : "NOT PRESENTED");
	}

	static Reply stop(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		long n = no(r.get("CHEQUENUMBER"));
		if (a == null)
			return Reply.fail("Invalid account number");
		int pages = Math.max(1, (int) no(r.get("NOOFPAGES").isEmpty() ? "1" : r.get("NOOFPAGES")));
		for (long k = n; k < n + pages; k++) {
			if (!issued(b, a.acno(), k))
				return Reply.fail("Cheque number " + k + " not issued on this account");
			Map<String, String> c = find(b, "cheque", a.acno(), k);
			if (c != null && c.get("status").equals("PAID"))
				return Reply.fail("Cheque " + k + " is already paid");
			if (find(b, "stoppayment", a.acno(), k) != null)
				return Reply.fail("Payment of cheque " + k + " is already stopped");
		}
		Map<String, String> s = new LinkedHashMap<>();
		s.put("acno", a.acno());
		s.put("no", String.valueOf(n));
		s.put("pages", String.valueOf(pages));
		s.put("date", b.today());
		s.put("reason", r.get("REASON"));
		s.put("favouring", "");
		s.put("alpha", "");
		s.put("cust", a.custId());
		b.records("stoppayment").add(s);
		return Reply.ok("Stop payment registered for cheque " + n);
	}

	static Reply stopList(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			c = b.customer(r.get("CUSTID"));
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> s : b.records("stoppayment"))
			if (c != null && s.get("cust").equals(c.id()))
				l.add(s);
		if (l.isEmpty())
			return Reply.fail("No stop payments found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> s = l.get(i - 1);
			rep.put("PAGES" + i, s.get("pages")).put("ACNO" + i, s.get("acno")).put("CHEQUENUMBER" + i, s.get("no"))
					.put("STOPPAYDATE" + i, s.get("date")).put("FAVOURING" + i, s.get("favouring")).put("CHEQUEALPHA" + i, s.get("alpha"));
		}
		return rep;
	}

	static Reply revoke(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		long n = no(r.get("CHEQUENUMBER")), k = Math.max(1, no(r.get("NOOFPAGES")));
		for (Map<String, String> s : b.records("stoppayment")) {
			long from = no(s.get("no")), to = from + no(s.get("pages"));
			if (s.get("acno").equals(a.acno()) && n >= from && n + k <= to) {
				// The leaves before n stay in this row, those after n + k in a new one.
				s.put("pages", String.valueOf(n - from));
				if (to > n + k) {
					Map<String, String> rest = new LinkedHashMap<>(s);
					rest.put("no", String.valueOf(n + k));
					rest.put("pages", String.valueOf(to - n - k));
					b.records("stoppayment").add(rest);
				}
				b.records("stoppayment").removeIf(x -> x.get("pages").equals("0"));
				return Reply.ok("Stop payment revoked");
			}
		}
		return Reply.fail("No stop payment for this cheque");
	}

	static Reply clearing(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> x : b.records("cheque")) {
			Bank.Account a = b.account(x.get("acno"));
			if (c != null && a != null && a.custId().equals(c.id()))
				l.add(x);
		}
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> x = l.get(i - 1);
			rep.put("CHQNO" + i, x.get("no")).put("PART" + i, x.get("payee")).put("CHQDT" + i, date(b, x.get("date"))).put("AMOUNT" + i, x.get("amount"))
					.put("STS" + i, x.get("status")).put("ACNO" + i, x.get("acno"));
		}
		return rep;
	}
}
