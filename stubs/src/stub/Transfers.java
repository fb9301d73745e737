// Stand-in for the bank's back end (tests only, not the bank's code): transfers between accounts, OTPs, two-step payments.
package stub;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GENERATETRANSACTION (GENPIN=1: checks and holds the transfer under a scroll id, sends an OTP when the user has
 * them; GENPIN=0: TPIN + OTP, then the money moves; a sub-user's (type not P) waits for authorisation, see
 * {@link Approvals}) and GENERALPINPROCESS (an OTP on request). {@link #hold} and
 * {@link #release} are the same two steps for other areas' payments.
 */
public final class Transfers implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GENERATETRANSACTION", Transfers::generate);
		d.on("GENERALPINPROCESS", Transfers::otp);
	}

	/** Result of {@link #release}: the held details, or the refusal. */
	public static final class Held {
		public final Map<String, String> details;
		public final String error;
		Held(Map<String, String> details, String error) { this.details = details; this.error = error; }
	}

	/** Step 1: keeps the details under a new scroll id; makes an OTP when the user has them. Reply carries SCROLLID etc. */
	public static Reply hold(Bank b, Bank.User u, Map<String, String> details) {
		return hold(b, u, details, true);
	}

	/** As {@link #hold(Bank, Bank.User, Map)}; withOtp false for screens that have no OTP field. */
	public static Reply hold(Bank b, Bank.User u, Map<String, String> details, boolean withOtp) {
		String scroll = b.nextRef();
		Map<String, String> p = new LinkedHashMap<>(details);
		p.put("user", u.id());
		if (withOtp && u.otpRequired())
			p.put("otpid", b.newOtp(u.id(), p.getOrDefault("kind", "")).id);
		b.pending.put(scroll, p);
		boolean otp = p.containsKey("otpid");
		return Reply.ok(otp ? "OTP sent to your registered mobile" : "Please confirm")
				.put("SCROLLID", scroll).put("OTPID", otp ? p.get("otpid") : "0")
				.put("SMSSENT", otp ? "1" : "0").put("EMAILSENT", "0")
				.put("OTPTRN", otp ? "1" : "0").put("TPINTRN", "1");
	}

	/** Step 2: the details held under TSCROLLID (or the given scroll id), after the TPIN (if asked) and the OTP checks. */
	public static Held release(Req r, Bank b, Bank.User u, String scroll, boolean checkTpin) {
		Map<String, String> p = b.pending.get(scroll);
		if (p == null || !p.get("user").equals(u.id()))
			return new Held(null, "Invalid or expired transaction reference");
		if (checkTpin) {
			String bad = Rules.tpin(r, u, "TPIN");
			if (bad != null)
				return new Held(null, bad);
		}
		if (p.containsKey("otpid")) {
			String code = r.secret("EMAILPIN");
			if (code.isEmpty())
				return new Held(null, "OTP required");
			if (!b.useOtp(u.id(), p.get("otpid"), code))
				return new Held(null, "Invalid OTP");
		}
		b.pending.remove(scroll);
		return new Held(p, null);
	}

	/** Debit and credit accounts of a transfer, or the refusal text. */
	static String check(Bank b, Bank.User u, Bank.Account from, Bank.Account to, BigDecimal amount) {
		if (from == null)
			return "Invalid debit account";
		if (to == null)
			return "Invalid credit account";
		if (from == to)
			return "Debit and credit accounts are the same";
		if (!from.currency().equals(to.currency()))
			return "Debit and credit accounts have different currencies";
		if (!to.status().equals("ACTIVE"))
			return "Credit account is not active";
		if (!to.custId().equals(u.custId()) && b.customer(u.custId()).get("thirdparty").equals("0"))
			return "Third party transfers are disabled";
		return Rules.funds(from, amount);
	}

	static Reply generate(Req r, Bank b) {
		if (r.has("CAPTUREDFIR"))
			return Approvals.passCaptured(r, b);
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		BigDecimal amount = r.amount(r.has("TRNAMOUNT") ? "TRNAMOUNT" : "AMOUNT");
		String drRem = r.get("DEBITREMARKS"), crRem = r.get("CREDITREMARKS");
		if (r.is("GENPIN", "1")) {
			Bank.Account from = Rules.debitable(b, u, r.get("DRACNO")), to = b.account(r.get("CRACNO"));
			String bad = check(b, u, from, to, amount);
			if (bad != null)
				return Reply.fail(bad);
			Map<String, String> d = new LinkedHashMap<>();
			d.put("kind", "TRANSFER");
			d.put("dr", from.acno());
			d.put("cr", to.acno());
			d.put("amount", Bank.fmt(amount));
			d.put("drrem", drRem);
			d.put("crrem", crRem);
			return hold(b, u, d);
		}
		String scroll = r.get("TSCROLLID");
		Map<String, String> d;
		if (!scroll.isEmpty() && !scroll.equals("0")) {
			Held h = release(r, b, u, scroll, true);
			if (h.error != null)
				return Reply.fail(h.error);
			d = h.details;
		} else {
			String bad = Rules.tpin(r, u, "TPIN");
			if (bad != null)
				return Reply.fail(bad);
			scroll = b.nextRef();
			d = new LinkedHashMap<>();
			d.put("dr", r.get("DRACNO"));
			d.put("cr", r.get("CRACNO"));
			d.put("amount", amount == null ? "" : Bank.fmt(amount));
			d.put("drrem", drRem);
			d.put("crrem", crRem);
		}
		Bank.Account from = Rules.debitable(b, u, d.get("dr")), to = b.account(d.get("cr"));
		BigDecimal amt = Bank.money(d.get("amount"));
		String bad = check(b, u, from, to, amt);
		if (bad != null)
			return Reply.fail(bad);
		if (!u.get("type").equals("P")) {
			d.put("scroll", scroll);
			Approvals.queue(b, u, d);
			return Reply.ok("Transaction sent for authorisation").put("SCROLLID", scroll).put("REFNO", scroll);
		}
		b.transfer(from, to, amt, d.get("drrem"), d.get("crrem"), scroll);
		return Reply.ok("Transaction successful").put("SCROLLID", scroll).put("REFNO", scroll);
	}

	/** What a payment out of the bank does once confirmed: gets the held details (with "ref"), adds its tags to the reply. */
	public interface Done {
		Reply finish(Map<String, String> details, Reply ok);
	}

	/**
	 * The usual payment out of the bank (bill, tax, mobile money, ...). Preview (PREVIEW=1, or GENPIN=1 without a
	 * PREVIEW tag): checks DRACNO (own account), the amount in amountTag and the funds, then holds the request's tags
	 * (SCROLLID, OTP per user). Confirm: releases TSCROLLID (TPIN when checkTpin, OTP if one was sent), or without a
	 * scroll id checks the TPIN itself; then debits the account with the particulars (crediting CRACNO when that is an
	 * account of this bank, e.g. an insurer's or a school's), records the payment in
	 * records("payment") and lets done add its tags (REFERENCENO, RECEIPT, ...).
	 */
	public static Reply payOut(Req r, Bank b, String kind, String amountTag, String particulars, boolean checkTpin, Done done) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		boolean preview = r.is("PREVIEW", "1") || (!r.has("PREVIEW") && r.is("GENPIN", "1"));
		Map<String, String> d;
		String scroll = r.get("TSCROLLID");
		if (preview || scroll.isEmpty() || scroll.equals("0")) {
			d = new LinkedHashMap<>(r.all());
			d.keySet().removeAll(java.util.Set.of("TPIN", "EMAILPIN", "PASSWORD", "UNIQUEREQNO", "REQUESTTYPE"));
			d.put("kind", kind);
			d.put("dr", r.get("DRACNO"));
			d.put("amount", r.get(amountTag));
			d.put("particulars", particulars);
		} else {
			Held h = release(r, b, u, scroll, checkTpin);
			if (h.error != null)
				return Reply.fail(h.error);
			d = h.details;
		}
		Bank.Account from = Rules.own(b, u, d.get("dr"));
		if (from == null)
			return Reply.fail("Invalid debit account");
		BigDecimal amount;
		try {
			amount = Bank.money(d.get("amount"));
		} catch (NumberFormatException e) {
			return Reply.fail("Invalid amount");
		}
		String bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		if (preview)
			return hold(b, u, d);
		if (scroll.isEmpty() || scroll.equals("0")) {
			bad = Rules.tpin(r, u, "TPIN");
			if (bad != null)
				return Reply.fail(bad);
			scroll = b.nextRef();
		}
		Bank.Account to = b.account(d.get("CRACNO"));
		if (to != null && to != from && to.currency().equals(from.currency()))
			b.transfer(from, to, amount, d.get("particulars"), d.get("particulars") + " " + u.custId(), scroll);
		else
			b.post(from, b.today(), "DR", amount, d.get("particulars"), scroll, "");
		d.put("ref", scroll);
		d.put("user", u.id());
		d.put("cust", u.custId());
		d.put("date", b.today());
		b.records("payment").add(d);
		return done.finish(d, Reply.ok("Payment successful").put("SCROLLID", scroll).put("REFERENCENO", scroll).put("REFNO", scroll));
	}

	static Reply otp(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		return Reply.ok("OTP sent to your registered mobile").put("OTPID", b.newOtp(u.id(), "PIN").id).put("SMSSENT", "1").put("EMAILSENT", "0");
	}
}
