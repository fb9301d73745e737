// Stand-in for the bank's back end (tests only, not the bank's code): mobile money (Airtel, Tigo, M-Pesa, wallet to account).
package stub;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Operators are rows of records("mno") (code, name, currency); mobile wallets outside the bank of
 * records("mobilewallet") (mobile, name, operator, kyc, balance); Airtel links of records("airtel") (cust, mobile, acno).
 */
public final class MobileMoney implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("MNOPROVIDERS", MobileMoney::operators);
		d.on("AIRTELREGDEREG", MobileMoney::airtelLink);
		d.on("CHECKAIRTELKYCSTATUS", MobileMoney::kyc);
		d.on("TIGOPUSH", (r, b) -> toWallet(r, b, "TIGO", r.get("MOBNO")));
		d.on("TRANSFERMPESAB2C", (r, b) -> toWallet(r, b, provider(b, r.get("MNOCODE")), r.get("MPESAMOBILENO")));
		d.on("TRANSFERMPESAB2CECLECTICS", (r, b) -> toWallet(r, b, "MOBILE MONEY", r.get("MPESAMOBILENO")));
		d.on("REQMONEYW2A", MobileMoney::walletToAccount);
	}

	static Map<String, String> wallet(Bank b, String mobile) {
		for (Map<String, String> w : b.records("mobilewallet"))
			if (!mobile.isEmpty() && (w.get("mobile").endsWith(mobile) || mobile.endsWith(w.get("mobile"))))
				return w;
		return null;
	}

	/** The name of the operator (records("mno")) the user chose by MNOCODE; M-Pesa when none. */
	static String provider(Bank b, String code) {
		for (Map<String, String> m : b.records("mno"))
			if (m.get("code").equals(code))
				return m.get("name");
		return "MPESA";
	}

	static Reply operators(Req r, Bank b) {
		List<Map<String, String>> l = b.records("mno");
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("MNOCODE" + i, l.get(i - 1).get("code")).put("MNONAME" + i, l.get(i - 1).get("name")).put("CURRENCY" + i, l.get(i - 1).get("currency"));
		return rep;
	}

	/** With the OTP of GENERALPINPROCESS: links MOBNO to DRACNO, or unlinks it when already linked. */
	static Reply airtelLink(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		if (Rules.own(b, u, r.get("DRACNO")) == null)
			return Reply.fail("Invalid account number");
		if (wallet(b, r.get("MOBNO")) == null)
			return Reply.fail("Mobile number is not an Airtel Money wallet");
		for (Map<String, String> x : b.records("airtel"))
			if (x.get("mobile").equals(r.get("MOBNO"))) {
				b.records("airtel").remove(x);
				return Reply.ok("Mobile " + r.get("MOBNO") + " de-registered");
			}
		Map<String, String> x = new LinkedHashMap<>();
		x.put("cust", u.custId());
		x.put("mobile", r.get("MOBNO"));
		x.put("acno", r.get("DRACNO"));
		b.records("airtel").add(x);
		return Reply.ok("Mobile " + r.get("MOBNO") + " registered");
	}

	static Reply kyc(Req r, Bank b) {
		Map<String, String> w = wallet(b, r.get("MOBNO"));
		if (w == null)
			return Reply.fail("Mobile number " + r.get("MOBNO") + " has no wallet");
		return Reply.ok("KYC status of " + w.get("mobile") + " (" + w.get("name") + "): " + w.get("kyc"));
	}

	/** Account to a mobile wallet through Transfers.payOut; the wallet's balance grows. */
	static Reply toWallet(Req r, Bank b, String operator, String mobile) {
		Map<String, String> w = wallet(b, mobile);
		if (w == null)
			return Reply.fail("Mobile number " + mobile + " has no mobile money wallet");
		if (!operator.equals("MOBILE MONEY") && !operator.contains(w.get("operator")))
			return Reply.fail("Mobile number " + mobile + " is not a " + operator + " wallet");
		return Transfers.payOut(r, b, operator, "AMOUNT", operator + " TO " + mobile, true, (d, ok) -> {
			w.put("balance", Bank.fmt(Bank.money(w.get("balance")).add(Bank.money(d.get("amount")))));
			return ok.desc("Transfer to " + mobile + " successful").put("TRNID", d.get("ref"));
		});
	}

	/** PREVIEW=1 holds the request (OTP per user); the confirm takes AMOUNT from the wallet MOBNO into ACNO. */
	static Reply walletToAccount(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (r.is("PREVIEW", "1") || r.is("GENPIN", "1")) {
			Bank.Account to = Rules.own(b, u, r.get("ACNO"));
			Map<String, String> w = wallet(b, r.get("MOBNO"));
			BigDecimal amount = r.amount("AMOUNT");
			if (to == null)
				return Reply.fail("Invalid account number");
			if (w == null)
				return Reply.fail("Mobile number has no mobile money wallet");
			if (amount == null || amount.signum() <= 0)
				return Reply.fail("Invalid amount");
			if (Bank.money(w.get("balance")).compareTo(amount) < 0)
				return Reply.fail("Insufficient balance in the mobile wallet");
			Map<String, String> d = new LinkedHashMap<>();
			d.put("kind", "W2A");
			d.put("acno", to.acno());
			d.put("mobile", w.get("mobile"));
			d.put("amount", Bank.fmt(amount));
			return Transfers.hold(b, u, d);
		}
		Transfers.Held h = Transfers.release(r, b, u, r.get("TSCROLLID"), true);
		if (h.error != null)
			return Reply.fail(h.error);
		Map<String, String> w = wallet(b, h.details.get("mobile"));
		BigDecimal amount = Bank.money(h.details.get("amount"));
		if (Bank.money(w.get("balance")).compareTo(amount) < 0)
			return Reply.fail("Insufficient balance in the mobile wallet");
		w.put("balance", Bank.fmt(Bank.money(w.get("balance")).subtract(amount)));
		String ref = b.credit(b.account(h.details.get("acno")), amount, "FROM WALLET " + w.get("mobile"));
		return Reply.ok("Money received from " + w.get("mobile")).put("TRNID", ref).put("OPRREF", "OPR" + ref);
	}
}
