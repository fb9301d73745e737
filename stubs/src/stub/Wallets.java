// Stand-in for the bank's back end (tests only, not the bank's code): eKash registration and payments, wallet accounts.
package stub;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * eKash aliases are rows of records("ekash") (cust, acno, alias, mobile, bank, bankname); a wallet account is an
 * account whose alpha is WLT (the customer's walletacno / walletmobno).
 */
public final class Wallets implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("REGEKASH", Wallets::register);
		d.on("EKASHPAYMENT", Wallets::pay);
		d.on("GETWALLETDETAILSBYMOBILENO", Wallets::walletByMobile);
	}

	static Map<String, String> alias(Bank b, String key) {
		for (Map<String, String> x : b.records("ekash"))
			if (!key.isEmpty() && (x.get("alias").equalsIgnoreCase(key) || x.get("mobile").equals(key) || x.get("acno").equals(key)))
				return x;
		return null;
	}

	/** PREVIEW=1: an OTP (OTPID); confirm: the OTP, then CRACNO gets the alias ALIASNAME (UPDATEMODE 1 changes it). */
	static Reply register(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (Rules.own(b, u, r.get("CRACNO")) == null)
			return Reply.fail("Invalid account number");
		Map<String, String> mine = null;
		for (Map<String, String> x : b.records("ekash"))
			if (x.get("cust").equals(u.custId()))
				mine = x;
		boolean update = r.is("UPDATEMODE", "1");
		if (update && mine == null)
			return Reply.fail("Not registered for eKash");
		if (!update && mine != null)
			return Reply.fail("Already registered for eKash");
		Map<String, String> other = alias(b, r.get("ALIASNAME"));
		if (r.get("ALIASNAME").isEmpty() || other != null && other != mine)
			return Reply.fail("Alias name is empty or already taken");
		if (r.is("PREVIEW", "1"))
			return Reply.ok("OTP sent to your registered mobile").put("OTPID", b.newOtp(u.id(), "REGEKASH").id);
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		if (mine == null) {
			mine = new LinkedHashMap<>();
			mine.put("cust", u.custId());
			mine.put("bank", "");
			mine.put("bankname", b.bank.getOrDefault("name", ""));
			b.records("ekash").add(mine);
		}
		mine.put("acno", r.get("CRACNO"));
		mine.put("alias", r.get("ALIASNAME"));
		mine.put("mobile", r.get("CELLNO").isEmpty() ? b.customer(u.custId()).mobile() : r.get("CELLNO"));
		return Reply.ok(update ? "eKash alias changed" : "Registered for eKash");
	}

	/** PREVIEW=1 finds the payee RECACNO (alias, mobile or account) and holds; the submit moves the money. */
	static Reply pay(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (r.is("PREVIEW", "1")) {
			Map<String, String> to = alias(b, r.get("RECACNO"));
			Bank.Account from = Rules.own(b, u, r.get("DRACNO"));
			if (from == null)
				return Reply.fail("Invalid debit account");
			if (to == null)
				return Reply.fail("Payee is not registered for eKash");
			BigDecimal amount = r.amount("AMOUNT");
			String bad = Rules.funds(from, amount);
			if (bad != null)
				return Reply.fail(bad);
			Map<String, String> d = new LinkedHashMap<>();
			d.put("kind", "EKASH");
			d.put("dr", from.acno());
			d.put("cr", to.get("acno"));
			d.put("amount", Bank.fmt(amount));
			d.put("particulars", r.get("PARTICULARS"));
			Bank.Account toAc = b.account(to.get("acno"));
			return Transfers.hold(b, u, d).put("BKID", to.get("bank")).put("BKAC", to.get("acno"))
					.put("ACNAME", toAc == null ? to.get("alias") : toAc.name()).put("MOB", to.get("mobile"));
		}
		Transfers.Held h = Transfers.release(r, b, u, r.get("TSCROLLID"), true);
		if (h.error != null)
			return Reply.fail(h.error);
		Bank.Account from = Rules.own(b, u, h.details.get("dr")), to = b.account(h.details.get("cr"));
		BigDecimal amount = Bank.money(h.details.get("amount"));
		String bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		String particulars = "EKASH " + h.details.get("particulars");
		if (to != null && to.currency().equals(from.currency()))
			b.transfer(from, to, amount, particulars.trim(), ("EKASH FROM " + from.name()).trim(), r.get("TSCROLLID"));
		else
			b.post(from, b.today(), "DR", amount, particulars.trim(), r.get("TSCROLLID"), "");
		return Reply.ok("eKash payment successful").put("SCROLLID", r.get("TSCROLLID"));
	}

	static Reply walletByMobile(Req r, Bank b) {
		String mob = r.get("WALLETMOBNO");
		for (Bank.Customer c : b.customers.values())
			if (!mob.isEmpty() && (c.mobile().endsWith(mob) || mob.endsWith(c.mobile())))
				for (Bank.Account a : b.accountsOf(c.id()))
					if (a.get("alpha").equals("WLT"))
						return Reply.ok().put("COUNT", 1).put("ACNO1", a.acno()).put("NAME1", a.name());
		return Reply.fail("No wallet for mobile number " + mob).put("COUNT", 0);
	}
}
