// Stand-in for the bank's back end (tests only, not the bank's code): sub-users' transactions awaiting authorisation.
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A sub-user's (type not P) transfer and every EFT request are queued (rows of {@code records("approval")}): PENDING,
 * acknowledged by another user of the customer (ACKED), then passed (DONE: the money moves) or rejected (REJECTED).
 * EFT rows are listed by the EFT screens (PROGID 201 acknowledgement, 202 passing); transfers by transactionack
 * (PENDING) and transactionpass (PENDING or ACKED).
 */
public final class Approvals implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GETTRNLISTFORACK", Approvals::forAck);
		d.on("GETTRANFOREFTACK", Approvals::detail);
		d.on("APPROVEDTRNACK", Approvals::approve);
		d.on("GETTRANSACTIONLISTFORPASS", Approvals::forPass);
		d.on("UPDATETRANSACTIONFORPASS", Approvals::selectForPass);
		d.on("GENERATETRANSACTION", "UpdateTransactionStatusForRemoval", Approvals::removeCaptured);
		d.on("GETPENDINGTRANSACTIONLIST", Approvals::pendingOfUser);
		d.on("GETTRANSACTIONLISTFORVIEW", Approvals::view);
	}

	/** Queues a checked transfer (details as Transfers keeps them: dr, cr, amount, drrem, crrem, scroll). */
	static void queue(Bank b, Bank.User u, Map<String, String> d) {
		d.put("user", u.id());
		d.put("cust", u.custId());
		d.put("status", "PENDING");
		d.put("date", b.today());
		d.put("ackby", "");
		d.putIfAbsent("kind", "TRANSFER");
		b.records("approval").add(d);
	}

	static List<Map<String, String>> rows(Bank b, String custId, String status) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> d : b.records("approval"))
			if (d.get("cust").equals(custId) && (status == null || status.contains(d.get("status"))))
				l.add(d);
		return l;
	}

	static boolean eft(Map<String, String> d) {
		return d.get("kind").equals("EFT");
	}

	static Map<String, String> row(Bank b, String scroll) {
		for (Map<String, String> d : b.records("approval"))
			if (d.get("scroll").equals(scroll.trim()))
				return d;
		return null;
	}

	static Reply list(Bank b, List<Map<String, String>> l) {
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> d = l.get(i - 1);
			Bank.Account from = b.account(d.get("dr")), to = b.account(d.get("cr"));
			rep.put("TSCROLLID" + i, d.get("scroll")).put("FROMAC" + i, d.get("dr")).put("ACNO" + i, d.get("dr")).put("DRACNO" + i, d.get("dr"))
					.put("FROMACNAME" + i, from == null ? "" : from.name()).put("TOACNO" + i, d.getOrDefault("cr", d.get("recacno"))).put("CRACNO" + i, d.get("cr"))
					.put("TOACNAME" + i, to == null ? d.getOrDefault("recname", "") : to.name()).put("CREDITACNAME" + i, to == null ? d.getOrDefault("recname", "") : to.name())
					.put("TRNTYPE" + i, d.get("kind")).put("AMOUNT" + i, d.get("amount")).put("PARTICULARS" + i, d.get("drrem"))
					.put("TRNDATE" + i, d.get("date")).put("USERID" + i, d.get("user")).put("ACKBY" + i, d.get("ackby"))
					.put("STATUS" + i, d.get("status")).put("ISPINGENERATED" + i, "1").put("TRANSACTIONPIN" + i, "");
		}
		return rep;
	}

	/** PROGID 201: EFT rows to acknowledge, 202: EFT rows to pass; else transfers awaiting acknowledgement. Not the user's own. */
	static Reply forAck(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		boolean eft = r.is("PROGID", "201") || r.is("PROGID", "202");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> d : rows(b, u.custId(), r.is("PROGID", "202") ? "ACKED" : "PENDING"))
			if (!d.get("user").equals(u.id()) && eft(d) == eft)
				l.add(d);
		return list(b, l);
	}

	static Reply forPass(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> d : rows(b, u.custId(), "PENDING ACKED"))
			if (!d.get("user").equals(u.id()) && !eft(d))
				l.add(d);
		return list(b, l);
	}

	static Reply detail(Req r, Bank b) {
		Map<String, String> d = row(b, r.get("TSCROLLID"));
		if (d == null)
			return Reply.fail("No Data Found");
		Bank.Account from = b.account(d.get("dr")), to = b.account(d.get("cr"));
		return Reply.ok().put("DRACNO", d.get("dr")).put("DRACNM", from == null ? "" : from.name()).put("AMT", d.get("amount"))
				.put("DRACNOCURR", from == null ? "" : from.currency()).put("RECACNO", d.getOrDefault("cr", d.get("recacno")))
				.put("RECNAME", to == null ? d.getOrDefault("recname", "") : to.name()).put("BNKCD", d.getOrDefault("bank", ""))
				.put("CRBANKNAME", d.getOrDefault("bankname", b.bank.getOrDefault("name", ""))).put("BRNCH", d.getOrDefault("branch", ""))
				.put("CRBRANCHNAME", d.getOrDefault("branchname", "")).put("PARTICULARS", d.get("drrem"));
	}

	/** Moves the money of a queued row; refusal text or null. */
	static String pass(Bank b, Map<String, String> d, Bank.User by) {
		Bank.Account from = b.account(d.get("dr")), to = b.account(d.get("cr"));
		java.math.BigDecimal amt = Bank.money(d.get("amount"));
		String bad = to == null && d.get("kind").equals("TRANSFER") ? "Invalid credit account" : Rules.funds(from, amt);
		if (bad != null)
			return bad;
		if (to != null)
			b.transfer(from, to, amt, d.get("drrem"), d.get("crrem"), d.get("scroll"));
		else
			b.post(from, b.today(), "DR", amt, d.get("drrem"), d.get("scroll"), "");
		d.put("status", "DONE");
		if (eft(d))
			OtherBanks.status(b, d.get("scroll"), "SENT");
		if (d.get("ackby").isEmpty())
			d.put("ackby", by.id());
		d.put("passby", by.id());
		return null;
	}

	/** ISEFTTRN 1 acknowledges, 2 passes (with TPIN when sent); NEWSTATUS 15 approves, 16 rejects. */
	static Reply approve(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		if (r.has("TPIN")) {
			String bad = Rules.tpin(r, u, "TPIN");
			if (bad != null)
				return Reply.fail(bad);
		}
		boolean reject = r.is("NEWSTATUS", "16");
		int n = 0;
		for (String scroll : r.get("SCROLLIDLIST").split("[,|^$#]")) {
			Map<String, String> d = scroll.trim().isEmpty() ? null : row(b, scroll);
			if (d == null || !d.get("cust").equals(u.custId()) || d.get("user").equals(u.id()))
				continue;
			if (reject) {
				d.put("status", "REJECTED");
				d.put("ackby", u.id());
				OtherBanks.status(b, d.get("scroll"), "REJECTED");
			} else if (r.is("ISEFTTRN", "2")) {
				String bad = pass(b, d, u);
				if (bad != null)
					return Reply.fail(bad);
			} else if (d.get("status").equals("PENDING")) {
				d.put("status", "ACKED");
				d.put("ackby", u.id());
			}
			n++;
		}
		return n == 0 ? Reply.fail("No Data Found") : Reply.ok(reject ? "Rejected" : "Approved");
	}

	static Reply selectForPass(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		for (String scroll : r.get("VALIDLIST").split("[,|^$#]")) {
			Map<String, String> d = scroll.trim().isEmpty() ? null : row(b, scroll);
			if (d != null && d.get("cust").equals(u.custId()))
				d.put("selected", "1");
		}
		for (String scroll : r.get("INVALIDLIST").split("[,|^$#]")) {
			Map<String, String> d = scroll.trim().isEmpty() ? null : row(b, scroll);
			if (d != null && d.get("cust").equals(u.custId()))
				d.remove("selected");
		}
		return Reply.ok();
	}

	/** GENERATETRANSACTION with CAPTUREDFIR: TPIN, then the rows picked for passing move their money. */
	static Reply passCaptured(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String bad = Rules.tpin(r, u, "TPIN");
		if (bad != null)
			return Reply.fail(bad);
		int n = 0;
		for (Map<String, String> d : rows(b, u.custId(), null))
			if ("1".equals(d.get("selected")) && !d.get("status").equals("DONE") && !d.get("status").equals("REJECTED")) {
				bad = pass(b, d, u);
				if (bad != null)
					return Reply.fail(bad);
				d.remove("selected");
				n++;
			}
		return n == 0 ? Reply.fail("No transactions selected") : Reply.ok("Transactions passed").put("SICODE", b.nextRef());
	}

	static Reply removeCaptured(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String bad = Rules.tpin(r, u, "TPIN");
		if (bad != null)
			return Reply.fail(bad);
		int n = 0;
		for (Map<String, String> d : rows(b, u.custId(), null))
			if ("1".equals(d.get("selected")) && !d.get("status").equals("DONE")) {
				d.put("status", "REJECTED");
				d.remove("selected");
				n++;
			}
		return n == 0 ? Reply.fail("No transactions selected") : Reply.ok("Transactions removed").put("SICODE", b.nextRef());
	}

	static Reply pendingOfUser(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> d : rows(b, u.custId(), null))
			if (d.get("user").equals(u.id()) && (d.get("status").equals("PENDING") || d.get("status").equals("ACKED")))
				l.add(d);
		return list(b, l);
	}

	/** OPT 1: acknowledged, 2: passed; of the given TRNDATE when it is a date. */
	static Reply view(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		LocalDate day = r.date("TRNDATE");
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> d : rows(b, u.custId(), r.is("OPT", "1") ? "ACKED" : "DONE"))
			if (day == null || day.equals(Req.parseDate(d.get("date"))))
				l.add(d);
		return list(b, l);
	}
}
