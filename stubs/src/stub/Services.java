// Stand-in for the bank's back end (tests only, not the bank's code): service requests (cash, drafts, standing orders, SRMS, alerts).
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests are kept as rows (the request's tags plus REF, CUST, DATE, STATUS) of records("cashrequest"),
 * records("draft"), records("invitation"), records("standing"), records("srms"); reference rows:
 * records("srmssubject") (code, name), records("alert") (cust, message), records("actype") (code, name, basetype, currency).
 */
public final class Services implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("CASHWITHDRAWDEPOSITREQUEST", Services::cashRequest);
		d.on("DEMANDDRAFTREQUEST", Services::draft);
		d.on("INVITATIONFORACCOUNTOPENING", Services::invite);
		d.on("STATEMENTBYEMAILACTIVATION", Services::emailStatement);
		d.on("GETDATAFORALERTS", Services::alerts);
		d.on("STANDINGINSTREQ", Services::standing);
		d.on("GETSUBJECTS", Services::subjects);
		d.on("CREATESRMS", Services::createSrms);
		d.on("GETREQUESTS", Services::srmsList);
		d.on("SBACOPENACTYPELIST", Services::virtualTypes);
		d.on("OPENVIRTUALACCOUNT", Services::openVirtual);
	}

	static Map<String, String> keep(Req r, Bank b, String kind, String cust) {
		Map<String, String> q = new LinkedHashMap<>(r.all());
		q.keySet().removeAll(java.util.Set.of("TPIN", "EMAILPIN", "PASSWORD", "UNIQUEREQNO"));
		q.put("REF", b.nextRef());
		q.put("CUST", cust);
		q.put("DATE", b.today());
		q.put("STATUS", "PENDING");
		b.records(kind).add(q);
		return q;
	}

	static Reply cashRequest(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account a = Rules.own(b, u, r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		BigDecimal amount = r.amount("AMOUNT");
		if (amount == null || amount.signum() <= 0)
			return Reply.fail("Invalid amount");
		if (r.is("CASHWITHDRAWDEPOSIT", "1") && a.available().compareTo(amount) < 0)
			return Reply.fail("Insufficient balance in account " + a.acno());
		return Reply.ok("Request registered").put("REFERENCENO", keep(r, b, "cashrequest", a.custId()).get("REF"));
	}

	/** Debits DRACNO for the draft at once. */
	static Reply draft(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account a = Rules.own(b, u, r.get("DRACNO"));
		if (a == null)
			return Reply.fail("Invalid debit account");
		if (r.get("BENEFNAME").isEmpty())
			return Reply.fail("Beneficiary name is required");
		BigDecimal amount = r.amount("AMOUNT");
		String bad = Rules.funds(a, amount);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> q = keep(r, b, "draft", a.custId());
		b.post(a, b.today(), "DR", amount, "DEMAND DRAFT FAVOURING " + r.get("BENEFNAME"), q.get("REF"), "");
		return Reply.ok("Demand draft request registered").put("REFERENCENO", q.get("REF"));
	}

	static Reply invite(Req r, Bank b) {
		if (b.customer(r.get("CUSTID")) == null)
			return Reply.fail("Invalid customer");
		if (r.get("NAME").isEmpty() || r.get("MOBILENO").isEmpty())
			return Reply.fail("Name and mobile number are required");
		keep(r, b, "invitation", r.get("CUSTID"));
		return Reply.ok("Invitation sent to " + r.get("NAME"));
	}

	/** DISABLED 0 starts e-mail statements of ACNO (FREQUENCY 0-3) to EMAILID, 1 stops them. */
	static Reply emailStatement(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account a = Rules.own(b, u, r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		if (r.is("DISABLED", "1")) {
			a.set("emailstatement", "0");
			return Reply.ok("Statement by e-mail stopped");
		}
		if (!r.get("EMAILID").contains("@"))
			return Reply.fail("Invalid e-mail id");
		a.set("emailstatement", "1");
		a.set("statementemail", r.get("EMAILID"));
		a.set("statementfrequency", r.get("FREQUENCY"));
		return Reply.ok("Statement by e-mail registered");
	}

	static Reply alerts(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		List<String> l = new ArrayList<>();
		for (Map<String, String> x : b.records("alert"))
			if (c != null && x.get("cust").equals(c.id()))
				l.add(x.get("message"));
		if (l.isEmpty())
			return Reply.fail("No alerts").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("MESSAGE" + i, l.get(i - 1));
		return rep;
	}

	/** With the OTP of GENERALPINPROCESS: AMOUNT every PERIOD from DRACNO to CRACNO (own) or RECACNO (beneficiary). */
	static Reply standing(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		Bank.Account a = Rules.own(b, u, r.get("DRACNO"));
		if (a == null)
			return Reply.fail("Invalid debit account");
		String to = r.get("CRACNO").isEmpty() ? r.get("RECACNO") : r.get("CRACNO");
		if (to.isEmpty() || to.equals(a.acno()))
			return Reply.fail("Invalid credit account");
		BigDecimal amount = r.amount("AMOUNT");
		if (amount == null || amount.signum() <= 0)
			return Reply.fail("Invalid amount");
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> q = keep(r, b, "standing", u.custId());
		q.put("STATUS", "ACTIVE");
		return Reply.ok("Standing instruction registered").put("SICODE", q.get("REF")).put("REFERENCENO", q.get("REF"));
	}

	static Reply subjects(Req r, Bank b) {
		List<Map<String, String>> l = b.records("srmssubject");
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("NAME" + i, l.get(i - 1).get("name")).put("CODE" + i, l.get(i - 1).get("code"));
		return rep;
	}

	static Reply createSrms(Req r, Bank b) {
		if (b.customer(r.get("CUSTID")) == null)
			return Reply.fail("Invalid customer");
		if (Bills.first(b, "srmssubject", "code", r.get("SUBCODE")) == null)
			return Reply.fail("Invalid subject");
		if (r.get("DETAILS").isEmpty())
			return Reply.fail("Details are required");
		return Reply.ok("Request registered").put("REQUESTID", keep(r, b, "srms", r.get("CUSTID")).get("REF"));
	}

	static Reply srmsList(Req r, Bank b) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> q : b.records("srms"))
			if (q.get("CUST").equals(r.get("CUSTID")))
				l.add(q);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> q = l.get(i - 1);
			Map<String, String> s = Bills.first(b, "srmssubject", "code", q.get("SUBCODE"));
			rep.put("REQUESTID" + i, q.get("REF")).put("REQUESTDATE" + i, q.get("DATE")).put("SUBJECT" + i, s == null ? q.get("SUBCODE") : s.get("name"))
					.put("DETAILS" + i, q.get("DETAILS")).put("STATUS" + i, q.get("STATUS")).put("ACTIONTAKEN" + i, q.getOrDefault("ACTIONTAKEN", ""));
		}
		return rep;
	}

	static Reply virtualTypes(Req r, Bank b) {
		Reply rep = Reply.ok();
		int n = 0;
		for (Map<String, String> t : b.records("actype"))
			if (t.get("basetype").equals("2")) {
				n++;
				rep.put("ALPHACODE" + n, t.get("code")).put("ACCOUNTNAME" + n, t.get("name"));
			}
		return n == 0 ? Reply.fail("No Data Found").put("COUNT", 0) : rep.put("COUNT", n);
	}

	/** With the OTP of GENERALPINPROCESS: a new savings account of type SCHEMECODE for the customer. */
	static Reply openVirtual(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		Map<String, String> t = Bills.first(b, "actype", "code", r.get("SCHEMECODE"));
		if (t == null)
			return Reply.fail("Invalid account type");
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> f = new LinkedHashMap<>();
		String acno = u.custId() + "2" + b.nextRef();
		f.put("acno", acno);
		f.put("cust", u.custId());
		f.put("name", b.customer(u.custId()).name());
		f.put("type", "2");
		f.put("alpha", t.get("code"));
		f.put("currency", t.get("currency"));
		f.put("balance", "0");
		f.put("gl", t.get("name"));
		b.openAccount(f);
		return Reply.ok("Account " + acno + " opened").put("SCROLLID", acno).put("ACNO", acno);
	}
}
