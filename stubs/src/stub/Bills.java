// Stand-in for the bank's back end (tests only, not the bank's code): tax (RRA), e-Sicia bills, recharge, insurance, school fees.
package stub;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Payments through {@link Transfers#payOut}. Reference data: records("rra") (cust, tin, nid, phone, acno),
 * records("rradoc") (docid, decid, decdate, name, amount, assno, origin, taxtype, taxtypedesc, center, centerdesc,
 * paid), records("esicia") (custno, prodid, name, min, max, bill), records("package") (prodid, id, name, amount),
 * records("rechargeprovider") (code, name, acno), records("insurer") (code, name, acno), records("institution") (code, name,
 * acno, currency), records("student") (inst, regno, name), records("nationalid") (cust, nid), records("biller") (code, name,
 * acno: RRA, ESICIA), records("utilitybiller") (code, name, acno), records("utilitybill") (biller, billno, amount, paid),
 * records("tax") (code, name, acno). A payment credits the collection account (acno) of its biller.
 */
public final class Bills implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("RRADET", Bills::rraDetails);
		d.on("REGRRA", Bills::rraRegister);
		d.on("GETRRADOCDETAILS", Bills::rraDocument);
		d.on("RRAPAYMENT", Bills::rraPay);
		d.on("GETBILLDETAILSESICIA", Bills::esiciaBill);
		d.on("ESICIAPAYMENTS", Bills::esiciaPay);
		d.on("CPMOBILERECHARGEPROVIDERLIST", Bills::rechargeProviders);
		d.on("MOBILECHARGEPAYMENT", Bills::recharge);
		d.on("INSURANCECOMPANYLIST", Bills::insurers);
		d.on("INSUPREMIUMPAYMENT", Bills::premium);
		d.on("FEESPAYINSTLIST", Bills::institutions);
		d.on("STUDENTFEESPAYMENT", Bills::fees);
		d.on("MAKETAXPAYMENT", Bills::tax);
		d.on("UTILITYPAYMENT", Bills::utility);
	}

	/** Credits the payment held in d (amount, dr, particulars, ref, cust) to the collection account of the payee row. */
	static void collect(Bank b, Map<String, String> payee, Map<String, String> d) {
		Bank.Account to = payee == null ? null : b.account(payee.get("acno"));
		if (to != null)
			b.post(to, b.today(), "CR", Bank.money(d.get("amount")), d.get("particulars") + " " + d.get("cust"), d.get("ref"), d.get("dr"));
	}

	static Map<String, String> first(Bank b, String kind, String field, String value) {
		for (Map<String, String> x : b.records(kind))
			if (value.equalsIgnoreCase(x.getOrDefault(field, "")))
				return x;
		return null;
	}

	static Reply rraDetails(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		Map<String, String> x = c == null ? null : first(b, "rra", "cust", c.id());
		if (x == null) {
			Map<String, String> n = c == null ? null : first(b, "nationalid", "cust", c.id());
			return Reply.ok("Not registered").put("ISREG", "0").put("NID", n == null ? "" : n.get("nid")).put("TIN", c == null ? "" : c.get("taxid"))
					.put("PHNO", c == null ? "" : c.mobile()).put("ACNO", "");
		}
		return Reply.ok().put("ISREG", "1").put("NID", x.get("nid")).put("TIN", x.get("tin")).put("PHNO", x.get("phone")).put("ACNO", x.get("acno"));
	}

	/** PREVIEW=1 checks and sends an OTP (OTPID); PREVIEW=0 checks the OTP and registers (UPDATEMODE 1: deregisters). */
	static Reply rraRegister(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (Rules.own(b, u, r.get("ACNO")) == null)
			return Reply.fail("Invalid account number");
		if (r.get("TIN").isEmpty() || r.get("NID").isEmpty())
			return Reply.fail("TIN and national id are required");
		if (r.is("PREVIEW", "1"))
			return Reply.ok("OTP sent to your registered mobile").put("OTPID", b.newOtp(u.id(), "REGRRA").id);
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> x = first(b, "rra", "cust", u.custId());
		if (r.is("UPDATEMODE", "1")) {
			b.records("rra").remove(x);
			return Reply.ok("RRA registration removed");
		}
		if (x == null) {
			x = new LinkedHashMap<>();
			x.put("cust", u.custId());
			b.records("rra").add(x);
		}
		x.put("tin", r.get("TIN"));
		x.put("nid", r.get("NID"));
		x.put("phone", r.get("PHNO"));
		x.put("acno", r.get("ACNO"));
		return Reply.ok("Registered for RRA payments");
	}

	static Reply rraDocument(Req r, Bank b) {
		Map<String, String> x = first(b, "rradoc", "docid", r.get("DOCID"));
		if (x == null)
			return Reply.fail("Invalid document id");
		if (x.getOrDefault("paid", "0").equals("1"))
			return Reply.fail("This document is already paid");
		return Reply.ok().put("DECID", x.get("decid")).put("DECDATE", x.get("decdate")).put("NAME", x.get("name")).put("AMT", x.get("amount"))
				.put("ASSNO", x.get("assno")).put("ORGINNO", x.get("origin")).put("TAXTYPE", x.get("taxtype")).put("TAXTYPEDESC", x.get("taxtypedesc"))
				.put("TAXCENTER", x.get("center")).put("TAXCENTERDESC", x.get("centerdesc"));
	}

	static Reply rraPay(Req r, Bank b) {
		Map<String, String> x = first(b, "rradoc", "docid", r.get("DOCID"));
		if (x == null)
			return Reply.fail("Invalid document id");
		if (x.getOrDefault("paid", "0").equals("1"))
			return Reply.fail("This document is already paid");
		BigDecimal amount = r.amount("AMOUNT");
		if (amount == null || amount.compareTo(Bank.money(x.get("amount"))) != 0)
			return Reply.fail("Amount must equal the amount of the document");
		return Transfers.payOut(r, b, "RRA", "AMOUNT", "RRA TAX " + x.get("docid"), true, (d, ok) -> {
			x.put("paid", "1");
			x.put("paidref", d.get("ref"));
			collect(b, first(b, "biller", "code", "RRA"), d);
			return ok.desc("Tax paid. Reference " + d.get("ref"));
		});
	}

	static Reply esiciaBill(Req r, Bank b) {
		Map<String, String> x = null;
		for (Map<String, String> e : b.records("esicia"))
			if (e.get("custno").equals(r.get("CUSTNO")) && e.get("prodid").equals(r.get("PRODID")))
				x = e;
		if (x == null)
			return Reply.fail("Invalid customer number");
		Reply rep = Reply.ok().put("CUSTNAME", x.get("name")).put("MIN", x.get("min")).put("MAX", x.get("max")).put("BILLAMT", x.get("bill"));
		int n = 0;
		for (Map<String, String> p : b.records("package"))
			if (p.get("prodid").equals(x.get("prodid"))) {
				n++;
				rep.put("PACKID" + n, p.get("id")).put("PACKNM" + n, p.get("name")).put("PACKAMT" + n, p.get("amount"));
			}
		return rep.put("PACKAGECNT", n);
	}

	static Reply esiciaPay(Req r, Bank b) {
		if (r.get("CUSTNO").isEmpty())
			return Reply.fail("Customer number is required");
		boolean known = false;
		for (Map<String, String> e : b.records("esicia"))
			known |= e.get("custno").equalsIgnoreCase(r.get("CUSTNO")) && e.get("prodid").equals(r.get("PRODID"));
		if (!known)
			return Reply.fail("Invalid customer number");
		return Transfers.payOut(r, b, "ESICIA", "AMOUNT", "BILL " + r.get("PRODID") + " " + r.get("CUSTNO"), true, (d, ok) -> {
			collect(b, first(b, "biller", "code", "ESICIA"), d);
			return ok.put("RECEIPT", "RCPT" + d.get("ref"));
		});
	}

	static Reply list(List<Map<String, String>> l, String nameTag, String nameField, String... more) {
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> x = l.get(i - 1);
			rep.put(nameTag + i, x.get(nameField)).put("CODE" + i, x.get("code"));
			for (int k = 0; k + 1 < more.length; k += 2)
				rep.put(more[k] + i, x.get(more[k + 1]));
		}
		return rep;
	}

	static Reply rechargeProviders(Req r, Bank b) {
		return list(b.records("rechargeprovider"), "ITEMNAME", "name");
	}

	static Reply recharge(Req r, Bank b) {
		if (r.get("MOBILENO").isEmpty())
			return Reply.fail("Mobile number is required");
		Map<String, String> provider = first(b, "rechargeprovider", "code", r.get("SERVICETYPE"));
		if (provider == null && !r.get("SERVICETYPE").isEmpty())
			return Reply.fail("Invalid service provider");
		return Transfers.payOut(r, b, "RECHARGE", "AMOUNT", "MOBILE RECHARGE " + r.get("MOBILENO"), true, (d, ok) -> {
			collect(b, first(b, "rechargeprovider", "code", d.get("SERVICETYPE")), d);
			return ok.desc("Recharge of " + d.get("MOBILENO") + " successful");
		});
	}

	static Reply insurers(Req r, Bank b) {
		return list(b.records("insurer"), "COMPANYNAME", "name", "ACNO", "acno");
	}

	static Reply premium(Req r, Bank b) {
		if (first(b, "insurer", "acno", r.get("CRACNO")) == null)
			return Reply.fail("Invalid insurance company");
		if (r.get("POLICYNO").isEmpty())
			return Reply.fail("Policy number is required");
		return Transfers.payOut(r, b, "INSURANCE", "AMOUNT", "PREMIUM POLICY " + r.get("POLICYNO"), true, (d, ok) -> ok);
	}

	/** INSTITUTIONNAME and CODE^ACNO^CURRENCYCODE. */
	static Reply institutions(Req r, Bank b) {
		List<Map<String, String>> l = b.records("institution");
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> x = l.get(i - 1);
			rep.put("INSTITUTIONNAME" + i, x.get("name")).put("CODE" + i, x.get("code")).put("ACNO" + i, x.get("acno")).put("CURRENCYCODE" + i, x.get("currency"));
		}
		return rep;
	}

	static Reply fees(Req r, Bank b) {
		if (first(b, "institution", "code", r.get("INSTCODE")) == null)
			return Reply.fail("Invalid institution");
		if (r.get("REGNO").isEmpty())
			return Reply.fail("Registration number is required");
		Map<String, String> s = first(b, "student", "regno", r.get("REGNO"));
		if (s == null || !s.get("inst").equalsIgnoreCase(r.get("INSTCODE")))
			return Reply.fail("Unknown registration number");
		return Transfers.payOut(r, b, "FEES", "AMOUNT", "FEES " + r.get("INSTCODE") + " " + r.get("REGNO"), true, (d, ok) -> ok.put("BATCHID", d.get("ref")));
	}

	/** One step, no PIN: TAXAMOUNT from DEBITACNO of CUSTID to the collection account of the tax TAXCODE. */
	static Reply tax(Req r, Bank b) {
		Bank.Customer c = b.customer(r.get("CUSTID"));
		Bank.Account from = b.account(r.get("DEBITACNO"));
		if (c == null || from == null || !from.custId().equals(c.id()))
			return Reply.fail("Invalid debit account");
		if (r.get("TAXCODE").isEmpty())
			return Reply.fail("Tax code is required");
		Map<String, String> t = first(b, "tax", "code", r.get("TAXCODE"));
		if (t == null)
			return Reply.fail("Invalid tax code");
		BigDecimal amount = r.amount("TAXAMOUNT");
		String bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		Bank.Account gl = b.account(t.get("acno"));
		String ref;
		if (gl != null && gl != from && gl.currency().equals(from.currency()))
			ref = b.transfer(from, gl, amount, "TAX " + r.get("TAXCODE") + " " + r.get("ASSEMENTYEAR"), "TAX FROM " + from.acno());
		else
			ref = b.debit(from, amount, "TAX " + r.get("TAXCODE") + " " + r.get("ASSEMENTYEAR"));
		Map<String, String> p = new LinkedHashMap<>(r.all());
		p.put("ref", ref);
		p.put("cust", c.id());
		b.records("payment").add(p);
		return Reply.ok("Tax paid").put("REFERENCENO", ref);
	}

	/** One step, no PIN: AMOUNT from DEBITACNO of USERID for the bill BILLNO of the utility UTILACNO, credited to its account. */
	static Reply utility(Req r, Bank b) {
		Bank.User u = b.user(r.get("USERID"));
		Bank.Account from = Rules.own(b, u, r.get("DEBITACNO"));
		if (from == null)
			return Reply.fail("Invalid debit account");
		Map<String, String> biller = first(b, "utilitybiller", "code", r.get("UTILACNO")), bill = null;
		for (Map<String, String> x : b.records("utilitybill"))
			if (x.get("biller").equals(r.get("UTILACNO")) && x.get("billno").equalsIgnoreCase(r.get("BILLNO")))
				bill = x;
		if (biller == null || bill == null)
			return Reply.fail("Unknown bill number");
		if (bill.get("paid").equals("1"))
			return Reply.fail("This bill is already paid");
		BigDecimal amount = r.amount("AMOUNT");
		if (amount == null || amount.compareTo(Bank.money(bill.get("amount"))) != 0)
			return Reply.fail("Amount must equal the bill amount");
		String bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		String ref = b.transfer(from, b.account(biller.get("acno")), amount, "BILL " + biller.get("name") + " " + bill.get("billno"),
				"BILL " + bill.get("billno") + " " + u.custId());
		bill.put("paid", "1");
		bill.put("paidref", ref);
		Map<String, String> p = new LinkedHashMap<>(r.all());
		p.put("ref", ref);
		p.put("cust", u.custId());
		b.records("payment").add(p);
		return Reply.ok("Bill paid").put("REFERENCENO", ref);
	}
}
