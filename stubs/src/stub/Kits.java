// Stand-in for the bank's back end (tests only, not the bank's code): KITS payments (to phone, account, card, utility, goods).
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reference rows: records("kitsbank") (bcode, bname, code), records("kitsbenf") (user, racno, rname, rbankcode),
 * records("kitscompany") (bcode, bname), records("kitsmerchant") (businessno, name). A KITSPAYMENT goes through
 * {@link Transfers#payOut}; REGKITS links an account and a phone to the customer (its kitsacno / kitsmobno).
 */
public final class Kits implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("KISTBANKLIST", (r, b) -> list(b.records("kitsbank"), "BCODE", "bcode", "BNAME", "bname", "CODE", "code"));
		d.on("KISTCOMPLIST", (r, b) -> list(b.records("kitscompany"), "BCODE", "bcode", "BNAME", "bname"));
		d.on("KISTBENFLIST", Kits::beneficiaries);
		d.on("KITSPAYMENT", Kits::pay);
		d.on("REGKITS", Kits::link);
	}

	static Reply list(List<Map<String, String>> l, String... tagField) {
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			for (int k = 0; k + 1 < tagField.length; k += 2)
				rep.put(tagField[k] + i, l.get(i - 1).get(tagField[k + 1]));
		return rep;
	}

	static Reply beneficiaries(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> x : b.records("kitsbenf"))
			if (u != null && x.get("user").equalsIgnoreCase(u.id()))
				l.add(x);
		return list(l, "RACNO", "racno", "RNAME", "rname", "RBANKCODE", "rbankcode");
	}

	/** REFTYPE 1 phone (MOBNO), 2 account (RECACNO, BNKCD), 3 card (CARDNO), 4 utility (BUSINESSCODE, BUSINESSNO), 5 goods (BUSINESSNO). */
	static Reply pay(Req r, Bank b) {
		String t = r.get("REFTYPE");
		String to;
		switch (t) {
		case "1": to = r.get("MOBNO"); break;
		case "2": to = r.get("RECACNO"); break;
		case "3": to = r.get("CARDNO"); break;
		default: to = r.get("BUSINESSNO"); break;
		}
		if (to.isEmpty())
			return Reply.fail("Payee is required");
		if (t.equals("2") && Bills.first(b, "kitsbank", "bcode", r.get("BNKCD")) == null)
			return Reply.fail("Invalid bank");
		if (t.equals("4") && Bills.first(b, "kitscompany", "bcode", r.get("BUSINESSCODE")) == null)
			return Reply.fail("Invalid company");
		Map<String, String> merchant = Bills.first(b, "kitsmerchant", "businessno", to);
		if (t.equals("5") && merchant == null)
			return Reply.fail("Unknown business number");
		if (t.equals("1") && r.is("PREVIEW", "0") && Bills.first(b, "kitsbank", "bcode", r.get("BNKCD")) == null)
			return Reply.fail("Invalid bank");
		Reply rep = Transfers.payOut(r, b, "KITS", "AMOUNT", "KITS TO " + to, true, (d, ok) -> ok.desc("Payment to " + to + " successful"));
		if (rep.isOk() && r.is("PREVIEW", "1")) {
			if (t.equals("1")) {
				Map<String, String> w = MobileMoney.wallet(b, to);
				rep.put("RNAME", w == null ? "" : w.get("name"));
				List<Map<String, String>> banks = b.records("kitsbank");
				rep.put("BNKCOUNT", banks.size());
				for (int i = 1; i <= banks.size(); i++)
					rep.put("BCODE" + i, banks.get(i - 1).get("bcode")).put("BNAME" + i, banks.get(i - 1).get("bname"));
			} else if (t.equals("4")) {
				Map<String, String> c = Bills.first(b, "kitscompany", "bcode", r.get("BUSINESSCODE"));
				rep.put("BCODE", c.get("bcode")).put("BNAME", c.get("bname"));
			} else if (t.equals("5")) {
				rep.put("BCODE", merchant.get("businessno")).put("BNAME", merchant.get("name"));
			}
		}
		return rep;
	}

	/** PREVIEW=1: an OTP (its id as SCROLLID); save: TPIN + OTP (OTPID), then CRACNO and MOBNO become the customer's KITS account and phone. */
	static Reply link(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (Rules.own(b, u, r.get("CRACNO")) == null)
			return Reply.fail("Invalid account number");
		if (r.get("MOBNO").isEmpty())
			return Reply.fail("Mobile number is required");
		if (r.is("PREVIEW", "1"))
			return Reply.ok("OTP sent to your registered mobile").put("SCROLLID", b.newOtp(u.id(), "REGKITS").id).put("SMSSENT", "1").put("EMAILSENT", "0");
		String bad = Rules.tpin(r, u, "TPIN");
		if (bad == null)
			bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		Bank.Customer c = b.customer(u.custId());
		c.set("kitsacno", r.get("CRACNO"));
		c.set("kitsmobno", r.get("MOBNO"));
		return Reply.ok("Phone " + r.get("MOBNO") + " linked to account " + r.get("CRACNO"));
	}
}
