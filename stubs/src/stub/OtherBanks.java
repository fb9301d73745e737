// Stand-in for the bank's back end (tests only, not the bank's code): payments to other banks (EFT, RTGS/NEFT), currencies.
package stub;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Money leaving the bank: the customer's account is debited and the payment is recorded in {@code records("outward")}
 * (ref, user, cust, dr, amount, currency, date, bank, branch, recacno, recname, status) for the status screens.
 */
public final class OtherBanks implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GETCURRENCYLIST", OtherBanks::currencies);
		d.on("EFTOUTTRANSFER", OtherBanks::eft);
		d.on("EFTSTATUS", OtherBanks::eftStatus);
		d.on("OTHERBKDOCTYPE", OtherBanks::docTypes);
		d.on("OTHERBANKDETAILS", OtherBanks::bankDetails);
		d.on("OTHERBANKTRANSFER", OtherBanks::otherBankTransfer);
		d.on("RTGSNEFTCHARGES", OtherBanks::charges);
		d.on("RTGSNEFTTRF", OtherBanks::rtgsNeft);
	}

	static Map<String, String> bankByCode(Bank b, String code) {
		for (Map<String, String> x : b.records("otherbank"))
			if (x.get("bic").equalsIgnoreCase(code) || x.getOrDefault("code", "").equals(code))
				return x;
		return null;
	}

	static Reply currencies(Req r, Bank b) {
		List<Map<String, String>> l = b.records("currency");
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> c = l.get(i - 1);
			rep.put("CODE" + i, c.get("code")).put("NAME" + i, c.get("name")).put("NOTRATE" + i, c.get("notrate")).put("KBACODE" + i, c.get("kba"))
					.put("BUYRATE" + i, c.get("buy")).put("SELLRATE" + i, c.get("sell"));
		}
		return rep;
	}

	/** Debits the account and records the outward payment; returns its reference. */
	static String send(Bank b, Bank.User u, Bank.Account from, BigDecimal amount, BigDecimal charge, Map<String, String> to, String ref) {
		b.post(from, b.today(), "DR", amount, ("TRF TO " + to.get("recname") + " " + to.get("recacno")).trim(), ref, "");
		if (charge != null && charge.signum() > 0)
			b.post(from, b.today(), "DR", charge, "CHARGES " + ref, ref, "");
		return record(b, u, from, amount, to, ref, "SENT");
	}

	/** Records an outward payment (status SENT, or PENDING while it awaits authorisation); returns its reference. */
	static String record(Bank b, Bank.User u, Bank.Account from, BigDecimal amount, Map<String, String> to, String ref, String status) {
		Map<String, String> o = new LinkedHashMap<>(to);
		o.put("ref", ref);
		o.put("user", u.id());
		o.put("cust", u.custId());
		o.put("dr", from.acno());
		o.put("amount", Bank.fmt(amount));
		o.put("currency", from.currency());
		o.put("date", b.today());
		o.put("status", status);
		b.records("outward").add(o);
		return ref;
	}

	/** Sets the status of the outward payment ref (SENT once passed, REJECTED). */
	static void status(Bank b, String ref, String status) {
		for (Map<String, String> o : b.records("outward"))
			if (o.get("ref").equals(ref))
				o.put("status", status);
	}

	/**
	 * PREVIEW=1: checks and holds (SCROLLID); PREVIEW=0: TPIN + OTP, then queues it for another user of the customer
	 * to acknowledge and pass ({@link Approvals}: the money leaves when passed), recorded as PENDING (REFNO).
	 */
	static Reply eft(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (r.is("PREVIEW", "1")) {
			Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
			BigDecimal amount = r.amount("AMOUNT");
			if (from == null)
				return Reply.fail("Invalid debit account");
			if (r.get("RECACNO").isEmpty() || r.get("RECNAME").isEmpty())
				return Reply.fail("Beneficiary account and name are required");
			if (bankByCode(b, r.get("BNKCD")) == null)
				return Reply.fail("Invalid beneficiary bank");
			String bad = Rules.funds(from, amount);
			if (bad != null)
				return Reply.fail(bad);
			Map<String, String> d = new LinkedHashMap<>();
			d.put("kind", "EFT");
			d.put("dr", from.acno());
			d.put("amount", Bank.fmt(amount));
			d.put("recacno", r.get("RECACNO"));
			d.put("recname", r.get("RECNAME"));
			d.put("bank", r.get("BNKCD"));
			d.put("bankname", bankByCode(b, r.get("BNKCD")).get("name"));
			d.put("branch", r.get("BRNCH"));
			d.put("particulars", r.get("PARTICULARS"));
			d.put("vouchertype", r.get("VOUCHERTYPE"));
			return Transfers.hold(b, u, d);
		}
		Transfers.Held h = Transfers.release(r, b, u, r.get("TSCROLLID"), true);
		if (h.error != null)
			return Reply.fail(h.error);
		Bank.Account from = Rules.own(b, u, h.details.get("dr"));
		BigDecimal amount = Bank.money(h.details.get("amount"));
		String bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> d = h.details;
		d.put("scroll", r.get("TSCROLLID"));
		d.put("drrem", ("TRF TO " + d.get("recname") + " " + d.get("recacno")).trim());
		Approvals.queue(b, u, d);
		String ref = record(b, u, from, amount, d, d.get("scroll"), "PENDING");
		return Reply.ok("EFT transfer request submitted for authorisation").put("REFNO", ref).put("SCROLLID", ref);
	}

	/** The customer's outward payments of the day FROMDATE (yyyyMMdd; any day when absent), or the one EFTRECNO. */
	static Reply eftStatus(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		LocalDate from = r.date("FROMDATE"), to = r.date("TODATE");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> o : b.records("outward")) {
			LocalDate d = Req.parseDate(o.get("date"));
			if (o.get("cust").equals(c.id()) && (r.get("EFTRECNO").isEmpty() || r.get("EFTRECNO").equals(o.get("ref")))
					&& (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to)))
				l.add(o);
		}
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> o = l.get(i - 1);
			rep.put("AUTO" + i, i).put("TSCROLLID" + i, o.get("ref")).put("AMOUNT" + i, o.get("amount")).put("CURRENCY" + i, o.get("currency"))
					.put("TRNDATE" + i, o.get("date")).put("DRACCOUNT" + i, o.get("dr")).put("BANKNAME" + i, o.getOrDefault("bankname", ""))
					.put("BRANCHNAME" + i, o.getOrDefault("branch", "")).put("STATUS" + i, o.get("status")).put("FSTATUS" + i, o.get("status"))
					.put("ORGREF" + i, o.get("ref")).put("BENNAME" + i, o.getOrDefault("recname", ""));
		}
		return rep;
	}

	static Reply docTypes(Req r, Bank b) {
		List<Map<String, String>> l = b.records("doctype");
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("DESCR" + i, l.get(i - 1).get("descr")).put("CODE" + i, l.get(i - 1).get("code"));
		return rep;
	}

	static Reply bankDetails(Req r, Bank b) {
		Map<String, String> x = bankByCode(b, r.get("BICCODE"));
		if (x == null)
			return Reply.fail("Bank details not found");
		return Reply.ok().put("DETAILS", x.get("name") + ", " + x.get("branch") + ", " + x.get("city"));
	}

	/** One step: TPIN, then the account is debited (REFNO). */
	static Reply otherBankTransfer(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String bad = Rules.tpin(r, u, "TPIN");
		if (bad != null)
			return Reply.fail(bad);
		Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
		if (from == null)
			return Reply.fail("Invalid debit account");
		Map<String, String> x = bankByCode(b, r.get("RECBIC"));
		if (x == null)
			return Reply.fail("Invalid beneficiary bank");
		if (r.get("RECACNO").isEmpty() || r.get("RECNAME").isEmpty())
			return Reply.fail("Beneficiary account and name are required");
		BigDecimal amount = r.amount("AMOUNT");
		bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> to = new LinkedHashMap<>();
		to.put("recacno", r.get("RECACNO"));
		to.put("recname", r.get("RECNAME"));
		to.put("bank", x.get("bic"));
		to.put("bankname", x.get("name"));
		to.put("branch", x.get("branch"));
		return Reply.ok("Transfer submitted").put("REFNO", send(b, u, from, amount, null, to, b.nextRef()));
	}

	static BigDecimal charge(Bank b, BigDecimal amount) {
		return Bank.money(b.bank.getOrDefault("transfercharge", "0"));
	}

	static Reply charges(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
		if (from == null)
			return Reply.fail("Invalid debit account");
		BigDecimal amount = r.amount("TRNAMOUNT");
		if (amount == null || amount.signum() <= 0)
			return Reply.fail("Invalid amount");
		return Reply.ok().put("RTGSNEFTCHARGEAMT", charge(b, amount));
	}

	/** One step: TPIN, AMOUNT (amount + charges) debited, UTRNO returned. */
	static Reply rtgsNeft(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String bad = Rules.tpin(r, u, "TPIN");
		if (bad != null)
			return Reply.fail(bad);
		Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
		if (from == null)
			return Reply.fail("Invalid debit account");
		Map<String, String> x = bankByCode(b, r.get("RECBANKCODE"));
		if (x == null)
			return Reply.fail("Invalid beneficiary bank");
		if (r.get("RECACNO").isEmpty())
			return Reply.fail("Beneficiary account is required");
		BigDecimal total = r.amount("AMOUNT"), charge = r.amount("CHARGESAMT");
		if (charge == null)
			charge = BigDecimal.ZERO;
		bad = Rules.funds(from, total);
		if (bad != null)
			return Reply.fail(bad);
		Map<String, String> to = new LinkedHashMap<>();
		to.put("recacno", r.get("RECACNO"));
		to.put("recname", (r.get("BENFDETAILS1") + " " + r.get("BENFDETAILS2")).trim());
		to.put("bank", x.get("bic"));
		to.put("bankname", x.get("name"));
		to.put("branch", x.get("branch"));
		to.put("kind", r.is("MESSAGETYPE", "1") ? "RTGS" : "NEFT");
		String ref = send(b, u, from, total.subtract(charge), charge, to, b.nextRef());
		return Reply.ok(to.get("kind") + " transfer submitted").put("UTRNO", "UTR" + ref);
	}
}
