// Stand-in for the bank's back end (tests only, not the bank's code): term and recurring deposits, interest, tax.
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deposits are rows of records("deposit") (acno, cust, number, nature F fixed / R recurring, date, amount, rate,
 * months, days, currency, receipt); products of records("fdtype") (code, name, currency, rate, nature);
 * Form 15H receipts of records("form15h"). Opening a deposit makes a new account and moves the money into it.
 */
public final class Deposits implements Dispatcher.Area {
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

	@Override
	public void register(Dispatcher d) {
		d.on("DEPOSTIDETAILSLIST", Deposits::list);
		d.on("GETDEPOSITMATURITYAMT", Deposits::calculator);
		d.on("FDACTYPELIST", Deposits::products);
		d.on("DEPOSITOPENPREVIEW", Deposits::openPreview);
		d.on("DEPOSITOPEN", Deposits::open);
		d.on("FDTAXQUERY", Deposits::taxQuery);
		d.on("FIFTEENHRECDET", Deposits::form15h);
		d.on("ACCOUNTINTERESTINFO", Deposits::interestInfo);
	}

	static LocalDate start(Bank b, Map<String, String> d) {
		String v = d.get("date");
		return v.matches("-?\\d+") ? b.workingDate.plusDays(Integer.parseInt(v)) : Req.parseDate(v);
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Maturity value: FD compounded quarterly (simple below a quarter); RD: monthly instalments compounded quarterly. */
	static BigDecimal maturity(boolean recurring, BigDecimal amount, BigDecimal rate, int months, int days, int compound) {
		double p = amount.doubleValue(), r = rate.doubleValue() / 100, years = months / 12.0 + days / 365.0, v;
		if (recurring) {
			v = 0;
			for (int i = 0; i < months; i++)
				v += p * Math.pow(1 + r / 4, 4 * (months - i) / 12.0);
		} else {
			int k = compound == 1 ? 12 : compound == 3 ? 2 : compound == 4 ? 1 : 4;
			v = compound == 0 || years < 0.25 ? p * (1 + r * years) : p * Math.pow(1 + r / k, k * years);
		}
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
	}

	static List<Map<String, String>> depositsOf(Bank b, String custId, String acno, String nature) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> d : b.records("deposit"))
			if ((acno.isEmpty() ? d.get("cust").equals(custId) : d.get("acno").equals(acno)) && (nature.isEmpty() || d.get("nature").equalsIgnoreCase(nature)))
				l.add(d);
		return l;
	}

	static Reply list(Req r, Bank b) {
		Bank.Customer c = b.customer(r.get("CUSTID"));
		if (c == null)
			c = Rules.customer(r, b);
		String acno = r.get("ACNO");
		if (c == null && acno.isEmpty())
			return Reply.fail("Invalid customer");
		List<Map<String, String>> l = depositsOf(b, c == null ? "" : c.id(), acno, r.get("SCHEMENATURE"));
		if (l.isEmpty())
			return Reply.fail("No deposits found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> d = l.get(i - 1);
			LocalDate from = start(b, d);
			int months = num(d.get("months")), days = num(d.getOrDefault("days", "0"));
			BigDecimal amt = Bank.money(d.get("amount")), mat = maturity(d.get("nature").equals("R"), amt, Bank.money(d.get("rate")), months, days, 2);
			BigDecimal principal = d.get("nature").equals("R") ? amt.multiply(BigDecimal.valueOf(months)) : amt;
			rep.put("ACNO" + i, d.get("acno")).put("NAME" + i, b.account(d.get("acno")) == null ? "" : b.account(d.get("acno")).name())
					.put("DEPOSITNUMBER" + i, d.get("number")).put("RECEIPTNUMBER" + i, d.getOrDefault("receipt", d.get("number")))
					.put("DEPOSITDATE" + i, from.format(Bank.DMY)).put("DEPOSITAMOUNT" + i, amt)
					.put("MATURITYDATE" + i, from.plusMonths(months).plusDays(days).format(Bank.DMY)).put("MATURITYAMOUNT" + i, mat)
					.put("CURRENCYCODE" + i, d.get("currency")).put("INTERESTAMOUNT" + i, mat.subtract(principal)).put("INTERESTRATE" + i, d.get("rate"));
		}
		return rep;
	}

	static Reply calculator(Req r, Bank b) {
		BigDecimal amount = r.amount("DEPAMOUNT"), rate = r.amount("DEPRATE");
		int months = num(r.get("MONTHS")), days = num(r.get("DAYS"));
		if (amount == null || amount.signum() <= 0)
			return Reply.fail("Invalid amount");
		if (months <= 0 && days <= 0)
			return Reply.fail("Invalid period");
		boolean recurring = r.is("RDFD", "1");
		if (rate == null || rate.signum() <= 0)
			rate = productRate(b, recurring ? "R" : "F");
		LocalDate from = r.date("DEPDATE") == null ? b.workingDate : r.date("DEPDATE");
		int compound = num(r.get("COMPOUND"));
		BigDecimal mat = maturity(recurring, amount, rate, months, days, r.has("COMPOUND") ? compound : 2);
		return Reply.ok().put("INSTALLMENTAMOUNT", recurring ? amount : BigDecimal.ZERO).put("MATURITYDATE", from.plusMonths(months).plusDays(days).format(YMD))
				.put("MATURITYAMT", mat).put("INTRATE", rate);
	}

	static BigDecimal productRate(Bank b, String nature) {
		for (Map<String, String> p : b.records("fdtype"))
			if (p.getOrDefault("nature", "F").equals(nature))
				return Bank.money(p.get("rate"));
		return BigDecimal.ZERO;
	}

	static Map<String, String> product(Bank b, String code) {
		for (Map<String, String> p : b.records("fdtype"))
			if (p.get("code").equalsIgnoreCase(code))
				return p;
		return null;
	}

	static Reply products(Req r, Bank b) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> p : b.records("fdtype"))
			if ((r.get("CURRENCYCODE").isEmpty() || p.get("currency").equalsIgnoreCase(r.get("CURRENCYCODE")))
					&& (r.get("SCHEMENATURE").isEmpty() || p.getOrDefault("nature", "F").equalsIgnoreCase(r.get("SCHEMENATURE"))))
				l.add(p);
		if (l.isEmpty())
			return Reply.fail("No deposit types found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("CODE" + i, l.get(i - 1).get("code")).put("NAME" + i, l.get(i - 1).get("name")).put("CURRENCYCODE" + i, l.get(i - 1).get("currency"));
		return rep;
	}

	/** Checks of an opening request; the product, or null with the refusal in err[0]. */
	static Map<String, String> checkOpen(Req r, Bank b, Bank.User u, String[] err) {
		Map<String, String> p = product(b, r.get("ACTYPE"));
		Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
		BigDecimal amount = r.amount("DEPOSITAMOUNT");
		if (p == null)
			err[0] = "Invalid deposit type";
		else if (from == null)
			err[0] = "Invalid debit account";
		else if (!from.currency().equals(p.get("currency")))
			err[0] = "Debit account currency does not match the deposit";
		else if (num(r.get("MONTHS")) <= 0 && num(r.get("DAYS")) <= 0)
			err[0] = "Invalid period";
		else if (!r.get("MATURITYRACNO").isEmpty() && Rules.own(b, u, r.get("MATURITYRACNO")) == null)
			err[0] = "Invalid maturity credit account";
		else
			err[0] = Rules.funds(from, amount);
		return err[0] == null ? p : null;
	}

	static Reply openPreview(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		String[] err = new String[1];
		Map<String, String> p = checkOpen(r, b, u, err);
		if (p == null)
			return Reply.fail(err[0]);
		int months = num(r.get("MONTHS")), days = num(r.get("DAYS"));
		return Reply.ok().put("INTRATE", p.get("rate")).put("INTERESTTYPE", "QUARTERLY COMPOUNDING")
				.put("MATURITYAMOUNT", maturity(false, r.amount("DEPOSITAMOUNT"), Bank.money(p.get("rate")), months, days, 2))
				.put("MATURITYDATE", b.workingDate.plusMonths(months).plusDays(days).format(Bank.DMY));
	}

	static Reply open(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		String[] err = new String[1];
		Map<String, String> p = checkOpen(r, b, u, err);
		if (p == null)
			return Reply.fail(err[0]);
		Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
		Map<String, String> f = new LinkedHashMap<>();
		String acno = u.custId() + "5" + b.nextRef();
		f.put("acno", acno);
		f.put("cust", u.custId());
		f.put("name", from.name());
		f.put("type", "5");
		f.put("alpha", p.get("code"));
		f.put("currency", p.get("currency"));
		f.put("balance", "0");
		f.put("gl", p.get("name"));
		Bank.Account dep = b.openAccount(f);
		BigDecimal amount = r.amount("DEPOSITAMOUNT");
		String ref = b.transfer(from, dep, amount, "NEW DEPOSIT " + acno, "DEPOSIT OPENED FROM " + from.acno());
		Map<String, String> d = new LinkedHashMap<>();
		d.put("acno", acno);
		d.put("cust", u.custId());
		d.put("number", "1");
		d.put("nature", p.getOrDefault("nature", "F"));
		d.put("date", b.today());
		d.put("amount", Bank.fmt(amount));
		d.put("rate", p.get("rate"));
		d.put("months", String.valueOf(num(r.get("MONTHS"))));
		d.put("days", String.valueOf(num(r.get("DAYS"))));
		d.put("currency", p.get("currency"));
		d.put("receipt", ref);
		d.put("maturityacno", r.get("MATURITYRACNO"));
		b.records("deposit").add(d);
		return Reply.ok("Deposit opened").put("ACCOUNTNUMBER", acno).put("DEPOSITNUMBER", "1").put("DEPOISTREFNO", ref).put("DEPOSITREFNO", ref);
	}

	/** Interest of each deposit over FROMDATE..TODATE and the tax held on it. */
	static Reply taxQuery(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		LocalDate from = r.date("FROMDATE"), to = r.date("TODATE");
		BigDecimal taxRate = Bank.money(b.bank.getOrDefault("taxrate", "15"));
		List<Map<String, String>> l = depositsOf(b, c.id(), r.get("ACNO"), "");
		Reply rep = Reply.ok();
		int n = 0;
		for (Map<String, String> d : l) {
			LocalDate s = start(b, d), e = s.plusMonths(num(d.get("months")));
			LocalDate a = from == null || s.isAfter(from) ? s : from, z = to == null || e.isBefore(to) ? e : to;
			if (z.isBefore(a))
				continue;
			double years = (z.toEpochDay() - a.toEpochDay()) / 365.0;
			BigDecimal interest = BigDecimal.valueOf(Bank.money(d.get("amount")).doubleValue() * Bank.money(d.get("rate")).doubleValue() / 100 * years).setScale(2, RoundingMode.HALF_UP);
			n++;
			rep.put("ACNO" + n, d.get("acno")).put("DEPOSITNUMBER" + n, d.get("number")).put("TRNDATE" + n, z.format(Bank.DMY))
					.put("DEPOSITAMOUNT" + n, d.get("amount")).put("INTERESTRATE" + n, d.get("rate")).put("INTERESTAMOUNT" + n, interest)
					.put("TAXRATE" + n, taxRate).put("TAXAMOUNT" + n, interest.multiply(taxRate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
		}
		return n == 0 ? Reply.fail("No Data Found").put("NOOFTRANSACTIONS", 0) : rep.put("NOOFTRANSACTIONS", n);
	}

	static Reply form15h(Req r, Bank b) {
		String year = r.get("YEAR").replaceAll("[^0-9]", "");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> f : b.records("form15h"))
			if (f.get("cust").equals(r.get("CUSTID")) && (year.isEmpty() || f.get("year").equals(year)))
				l.add(f);
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("TDT" + i, l.get(i - 1).get("date")).put("RES" + i, l.get(i - 1).get("res")).put("REMK" + i, l.get(i - 1).get("remark"));
		return rep;
	}

	/** Interest credits (entries whose particulars start with INTEREST) of ACNO between the dates. */
	static Reply interestInfo(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		List<Bank.Txn> l = new ArrayList<>();
		for (Bank.Txn t : Accounts.between(a, r.date("FROMDATE"), r.date("TODATE")))
			if (t.particulars.toUpperCase().startsWith("INTEREST"))
				l.add(t);
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("NUMBEROFTRANSACTIONS", 0);
		Reply rep = Reply.ok().put("NUMBEROFTRANSACTIONS", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("TRNDATE" + i, l.get(i - 1).date).put("INTAMOUNT" + i, l.get(i - 1).amount);
		return rep;
	}
}
