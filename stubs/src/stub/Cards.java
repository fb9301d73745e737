// Stand-in for the bank's back end (tests only, not the bank's code): ATM / debit cards, credit cards, card-less cash.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cards are rows of records("card") (cardno, cust, acno, type, status, expiry), credit cards of records("creditcard"),
 * card types of records("cardtype"); card requests go to records("cardrequest"), card-less withdrawals to records("cashout").
 */
public final class Cards implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("ATMCARDLIST", Cards::list);
		d.on("CARDTYPES", Cards::types);
		d.on("ATMCARDREQUEST", Cards::request);
		d.on("ATMCARDBLOCK", Cards::block);
		d.on("CREDITCARDNOLIST", Cards::creditCards);
		d.on("CREDITCARDSUMMARY", Cards::creditSummary);
		d.on("CARDLESSWITHDRAWAL", Cards::cardless);
		d.on("CASHWDFROMAGENT", Cards::agentCash);
	}

	static List<Map<String, String>> cardsOf(Bank b, String kind, String custId) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> c : b.records(kind))
			if (c.get("cust").equals(custId))
				l.add(c);
		return l;
	}

	/** The customer's cards; VALID=1 keeps the active ones. */
	static Reply list(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> x : cardsOf(b, "card", c.id()))
			if (!r.is("VALID", "1") || x.get("status").equals("ACTIVE"))
				l.add(x);
		if (l.isEmpty())
			return Reply.fail("No cards found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("CARDNO" + i, l.get(i - 1).get("cardno")).put("STATUS" + i, l.get(i - 1).get("status"));
		return rep;
	}

	static Reply types(Req r, Bank b) {
		List<Map<String, String>> l = b.records("cardtype");
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> t = l.get(i - 1);
			rep.put("DESCR" + i, t.get("descr")).put("CODE" + i, t.get("code")).put("LMTAMT" + i, t.get("limit")).put("EXPMNT" + i, t.get("months"));
		}
		return rep;
	}

	static Reply request(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		Bank.Account a = Rules.own(b, u, r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		boolean known = false;
		for (Map<String, String> t : b.records("cardtype"))
			known |= t.get("code").equals(r.get("CARDTYPE"));
		if (!known)
			return Reply.fail("Invalid card type");
		Map<String, String> q = new LinkedHashMap<>();
		String ref = b.nextRef();
		q.put("ref", ref);
		q.put("cust", a.custId());
		q.put("acno", a.acno());
		q.put("cardtype", r.get("CARDTYPE"));
		q.put("date", b.today());
		q.put("status", "REQUESTED");
		b.records("cardrequest").add(q);
		return Reply.ok("Card request registered").put("REFERENCENO", ref);
	}

	/** Blocks a card of the customer after checking the user's login password. */
	static Reply block(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (!r.secret("PASSWORD").equals(u.password()))
			return Reply.fail("Invalid password");
		for (Map<String, String> x : cardsOf(b, "card", u.custId()))
			if (x.get("cardno").equals(r.get("CARDNUMBER"))) {
				if (x.get("status").equals("BLOCKED"))
					return Reply.fail("Card is already blocked");
				x.put("status", "BLOCKED");
				return Reply.ok("Card " + x.get("cardno") + " blocked");
			}
		return Reply.fail("Invalid card number");
	}

	static Reply creditCards(Req r, Bank b) {
		Bank.Customer c = b.customer(r.get("CUSTID"));
		List<Map<String, String>> l = c == null ? new ArrayList<>() : cardsOf(b, "creditcard", c.id());
		if (l.isEmpty())
			return Reply.fail("No credit cards found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("CARDNUMBER" + i, l.get(i - 1).get("cardno"));
		return rep;
	}

	static Reply creditSummary(Req r, Bank b) {
		for (Map<String, String> x : b.records("creditcard"))
			if (x.get("cardno").equals(r.get("CARDNO"))) {
				String due = x.get("due");
				if (due.matches("-?\\d+"))
					due = b.workingDate.plusDays(Integer.parseInt(due)).format(Bank.DMY);
				return Reply.ok().put("CREDITLIMIT", x.get("limit")).put("AVAILABLECREDITLIMIT", x.get("available")).put("AVAILABLECASHLIMIT", x.get("cashlimit"))
						.put("BILLEDAMOUNT", x.get("billed")).put("MINIMUMAMOUNTDUE", x.get("mindue")).put("PAYMENTDUEDATE", due);
			}
		return Reply.fail("Invalid card number");
	}

	/** DRACNO, or (DRACNO/ACNO 0) the account of group GROUPCODE the customer belongs to. */
	static Bank.Account source(Bank b, Bank.User u, String acno, String group) {
		if (!acno.isEmpty() && !acno.equals("0"))
			return Rules.own(b, u, acno);
		return Groups.accountFor(b, u.custId(), group);
	}

	/** GENPIN=1 checks and holds (OTP per user); GENPIN=0 releases (TPIN + OTP) and sets the cash aside for CREDITMOBILENO. */
	static Reply cardless(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		Map<String, String> d;
		if (r.is("GENPIN", "1")) {
			Bank.Account from = source(b, u, r.get("DRACNO"), r.get("GROUPCODE"));
			if (from == null)
				return Reply.fail("Invalid debit account");
			if (r.get("CREDITMOBILENO").isEmpty())
				return Reply.fail("Mobile number is required");
			String bad = Rules.funds(from, r.amount("AMOUNT"));
			if (bad != null)
				return Reply.fail(bad);
			d = new LinkedHashMap<>();
			d.put("kind", "CARDLESS");
			d.put("dr", from.acno());
			d.put("amount", Bank.fmt(r.amount("AMOUNT")));
			d.put("mobile", r.get("CREDITMOBILENO"));
			return Transfers.hold(b, u, d);
		}
		Transfers.Held h = Transfers.release(r, b, u, r.get("TSCROLLID"), true);
		if (h.error != null)
			return Reply.fail(h.error);
		d = h.details;
		return cashOut(b, u, b.account(d.get("dr")), Bank.money(d.get("amount")), d.get("mobile"), "", r.get("TSCROLLID"));
	}

	static Reply cashOut(Bank b, Bank.User u, Bank.Account from, BigDecimal amount, String mobile, String agent, String ref) {
		String bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		b.post(from, b.today(), "DR", amount, "CARDLESS CASH " + mobile + (agent.isEmpty() ? "" : " AGENT " + agent), ref, "");
		Map<String, String> c = new LinkedHashMap<>();
		c.put("ref", ref);
		c.put("cust", u.custId());
		c.put("user", u.id());
		c.put("dr", from.acno());
		c.put("amount", Bank.fmt(amount));
		c.put("mobile", mobile);
		c.put("agent", agent);
		c.put("date", b.today());
		b.records("cashout").add(c);
		return Reply.ok("Cash withdrawal reference " + ref).put("SCROLLID", ref).put("REFNO", ref);
	}

	/** One step with the TPIN: cash from ACNO (or the group account of GROUPCODE) at agent AGENTID for MOBILENO. */
	static Reply agentCash(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String bad = Rules.tpin(r, u, "TPIN");
		if (bad != null)
			return Reply.fail(bad);
		Bank.Account from = source(b, u, r.get("ACNO"), r.get("GROUPCODE"));
		if (from == null)
			return Reply.fail("Invalid debit account");
		if (r.get("AGENTID").isEmpty() || r.get("MOBILENO").isEmpty())
			return Reply.fail("Agent and mobile number are required");
		return cashOut(b, u, from, r.amount("AMOUNT"), r.get("MOBILENO"), r.get("AGENTID"), b.nextRef());
	}
}
