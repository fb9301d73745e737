// Stand-in for the bank's back end (tests only, not the bank's code): loans (details, schedule, calculator, repayment, requests).
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loans are rows of records("loan") (acno, cust, opened, principal, months, rate) on base-type-6 accounts (negative
 * balance = outstanding); products of records("loanproduct") (code, name, rate); account types for forms of
 * records("actype") (code, name, currency, basetype); loan enquiries go to records("loanenquiry").
 */
public final class Loans implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("LOANQUERY", Loans::query);
		d.on("LOANCALCULATOR", Loans::calculator);
		d.on("LOANINSTALLMENT", Loans::repay);
		d.on("ACTYPELIST", Loans::products);
		d.on("GENERATELOANENQUIRY", Loans::enquiry);
		d.on("ACTYPELISTFORDOWNLOAD", Loans::formTypes);
		d.on("ACTYPEFORM", Loans::form);
		d.on("GETDOCUMENTFORDOWNLOAD", Loans::rateDocument);
	}

	/** Equal monthly instalment. */
	static BigDecimal emi(BigDecimal principal, BigDecimal ratePa, int months) {
		double p = principal.doubleValue(), r = ratePa.doubleValue() / 1200;
		double v = r == 0 ? p / months : p * r * Math.pow(1 + r, months) / (Math.pow(1 + r, months) - 1);
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
	}

	static Map<String, String> loan(Bank b, String acno) {
		for (Map<String, String> l : b.records("loan"))
			if (l.get("acno").equals(acno))
				return l;
		return null;
	}

	static Reply query(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		Map<String, String> l = a == null ? null : loan(b, a.acno());
		if (l == null)
			return Reply.fail("Invalid loan account");
		LocalDate opened = Req.parseDate(Cheques.date(b, l.get("opened")));
		int months = Deposits.num(l.get("months"));
		BigDecimal principal = Bank.money(l.get("principal")), rate = Bank.money(l.get("rate")), emi = emi(principal, rate, months);
		BigDecimal outstanding = a.balance.negate(), scheduled = principal, monthly = rate.divide(BigDecimal.valueOf(1200), 10, RoundingMode.HALF_UP);
		// overdue: what is still owed beyond the scheduled balance after the instalments due by the working date
		for (int q = 1; q <= months && !opened.plusMonths(q).isAfter(b.workingDate); q++)
			scheduled = q == months ? BigDecimal.ZERO : scheduled.subtract(emi.subtract(scheduled.multiply(monthly).setScale(2, RoundingMode.HALF_UP)));
		Reply rep = Reply.ok().put("OPENINGDATE", opened.format(Bank.DMY)).put("LOANMATURITYDATE", opened.plusMonths(months).format(Bank.DMY))
				.put("PRINCAMT", principal).put("NOOFINST", months).put("RATE", rate).put("BALANCE", outstanding).put("OVERDUE", outstanding.subtract(scheduled).max(BigDecimal.ZERO))
				.put("ACCUMINT", "0.00").put("DUEPENAL", "0.00").put("CURRENCY", a.currency()).put("INSTALLMENTAMOUNT", emi);
		if (r.is("REPAYDETAILS", "1")) {
			BigDecimal bal = principal;
			for (int q = 1; q <= months; q++) {
				BigDecimal interest = bal.multiply(monthly).setScale(2, RoundingMode.HALF_UP);
				BigDecimal prin = q == months ? bal : emi.subtract(interest);
				bal = bal.subtract(prin);
				LocalDate due = opened.plusMonths(q);
				rep.put("SN" + q, q).put("ID" + q, due.format(Bank.DMY)).put("PAMT" + q, prin).put("IAMT" + q, interest).put("BPAMT" + q, bal)
						.put("ACTUALSTATUS" + q, bal.compareTo(outstanding) >= 0 ? "PAID" : due.isBefore(b.workingDate) ? "OVERDUE" : "DUE");
			}
			rep.put("COUNT", months);
		}
		return rep;
	}

	static Reply calculator(Req r, Bank b) {
		BigDecimal amount = r.amount("AMOUNT"), rate = r.amount("RATE");
		int n = Deposits.num(r.get("NOOFINST"));
		if (amount == null || amount.signum() <= 0 || rate == null || rate.signum() < 0 || n <= 0)
			return Reply.fail("Invalid amount, rate or number of instalments");
		return Reply.ok().put("INSTALLMENTAMOUNT", emi(amount, rate, n));
	}

	/** A transfer (as GENERATETRANSACTION, two steps) whose credit account must be one of the user's loans. */
	static Reply repay(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (r.is("GENPIN", "1")) {
			Bank.Account to = Rules.own(b, u, r.get("CRACNO"));
			if (to == null || !to.baseType().equals("6"))
				return Reply.fail("Invalid loan account");
			if (to.balance.signum() >= 0)
				return Reply.fail("The loan is fully repaid");
		}
		return Transfers.generate(r, b);
	}

	static Reply products(Req r, Bank b) {
		List<Map<String, String>> l = b.records("loanproduct");
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("NAME" + i, l.get(i - 1).get("name")).put("CODE" + i, l.get(i - 1).get("code")).put("DEBITINTERESTRATE" + i, l.get(i - 1).get("rate"));
		return rep;
	}

	static Reply enquiry(Req r, Bank b) {
		Bank.Customer c = b.customer(r.get("CUSTNO"));
		if (c == null)
			c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		BigDecimal amount = r.amount("AMOUNT");
		if (amount == null || amount.signum() <= 0 || Deposits.num(r.get("PERIOD")) <= 0)
			return Reply.fail("Invalid amount or period");
		if (r.is("DISB", "2") && b.account(r.get("DISBACNO")) == null)
			return Reply.fail("Invalid disbursement account");
		Map<String, String> e = new LinkedHashMap<>(r.all());
		String no = b.nextRef();
		e.put("ENQUIRYNO", no);
		e.put("CUST", c.id());
		e.put("DATE", b.today());
		b.records("loanenquiry").add(e);
		return Reply.ok("Loan request registered").put("ENQUIRYNO", no);
	}

	static Reply formTypes(Req r, Bank b) {
		Reply rep = Reply.ok();
		int n = 0;
		for (Map<String, String> t : b.records("actype"))
			if (r.get("BASETYPE").isEmpty() || t.get("basetype").equals(r.get("BASETYPE"))) {
				n++;
				rep.put("CODE" + n, t.get("code")).put("ACCOUNTNAME" + n, t.get("name")).put("CURRENCYCODE" + n, t.get("currency"));
			}
		return n == 0 ? Reply.fail("No Data Found").put("COUNT", 0) : rep.put("COUNT", n);
	}

	/** The application form of an account type, as a Base64 PDF (read without upper-casing). */
	static Reply form(Req r, Bank b) {
		for (Map<String, String> t : b.records("actype"))
			if (t.get("code").equals(r.get("SUBTYPE")) || t.get("code").equals(r.get("CODE")))
				return Reply.ok().rawCase().putRaw("DOCIMG", Documents.pdfBase64(b.bank.getOrDefault("name", "") + " - application form", t.get("name") + " (" + t.get("currency") + ")"));
		return Reply.fail("No Data Found").rawCase();
	}

	/** TYPE 3 (getratelist): the deposit interest rates; TYPE 2 (loaninterestratelist): the loan interest rates. Base64 PDF, read without upper-casing. */
	static Reply rateDocument(Req r, Bank b) {
		boolean deposits = r.is("TYPE", "3");
		java.util.List<String> lines = new java.util.ArrayList<>();
		lines.add((deposits ? "Deposit" : "Loan") + " interest rates " + b.today());
		for (Map<String, String> p : b.records(deposits ? "fdtype" : "loanproduct"))
			lines.add(p.get("name") + "  " + p.get("rate") + "%");
		return Reply.ok().rawCase().putRaw("DOCIMG", Documents.pdfBase64(lines.toArray(new String[0])));
	}
}
