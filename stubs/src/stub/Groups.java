// Stand-in for the bank's back end (tests only, not the bank's code): savings groups (members, join / exit, member credits).
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups are rows of records("group") (code, acno, name, alpha, members and admins as comma lists of customer ids).
 * Join / exit requests go to records("groupreq"), member credit requests to records("membercredit"); an admin of
 * the group authorises them (ALLOW 0) or rejects them (ALLOW 9).
 */
public final class Groups implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GETGROUPNAMELIST", Groups::names);
		d.on("GETCOUNTFORAUTHORITYTYPE", Groups::memberList);
		d.on("ADDJOINEXITGROUPREQUEST", Groups::joinExit);
		d.on("JOINEXITREQUESTLIST", Groups::joinExitList);
		d.on("AUTHORISEJOINEXITGROUPREQUEST", Groups::authoriseJoinExit);
		d.on("ADDMEMBERCREDITREQUEST", Groups::creditRequest);
		d.on("GETLISTFORMEMBERCREDITAUTHORISATION", Groups::creditList);
		d.on("AUTHORISEMEMBERCREDITREQUEST", Groups::authoriseCredit);
	}

	static List<String> ids(Map<String, String> g, String field) {
		List<String> l = new ArrayList<>();
		for (String s : g.getOrDefault(field, "").split(","))
			if (!s.trim().isEmpty())
				l.add(s.trim());
		return l;
	}

	static Map<String, String> group(Bank b, String key) {
		for (Map<String, String> g : b.records("group"))
			if (!key.isEmpty() && (g.get("code").equalsIgnoreCase(key) || g.get("acno").equals(key) || g.get("alpha").equalsIgnoreCase(key) || g.get("name").equalsIgnoreCase(key)))
				return g;
		return null;
	}

	static List<Map<String, String>> groupsOf(Bank b, String custId) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> g : b.records("group"))
			if (ids(g, "members").contains(custId))
				l.add(g);
		return l;
	}

	/** The account of the group (code, account or alpha code) when the customer is one of its members. */
	static Bank.Account accountFor(Bank b, String custId, String key) {
		Map<String, String> g = group(b, key);
		return g != null && ids(g, "members").contains(custId) ? b.account(g.get("acno")) : null;
	}

	static Reply names(Req r, Bank b) {
		List<Map<String, String>> l = groupsOf(b, r.get("CUSTID"));
		if (l.isEmpty())
			return Reply.fail("No groups found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("GROUPCODE" + i, l.get(i - 1).get("code")).put("GROUPDESCR" + i, l.get(i - 1).get("name"));
		return rep;
	}

	/** The member's account a group pays into: the first operative account in the group's currency. */
	static Bank.Account payee(Bank b, String custId, Map<String, String> g) {
		for (Bank.Account a : b.accountsOf(custId))
			if (SignIn.transferable(a.baseType()) && a.currency().equals(b.account(g.get("acno")).currency()))
				return a;
		return null;
	}

	/**
	 * MEMBERLIST "member's account^group name|..." of the customer's memberships (the account the group pays into,
	 * else the group's account): a member credit request names the member by it and the group by its name.
	 */
	static Reply memberList(Req r, Bank b) {
		List<Map<String, String>> l = groupsOf(b, r.get("CUSTID"));
		StringBuilder s = new StringBuilder();
		for (Map<String, String> g : l) {
			Bank.Account a = payee(b, r.get("CUSTID"), g);
			s.append(s.length() == 0 ? "" : "|").append(a == null ? g.get("acno") : a.acno()).append('^').append(g.get("name"));
		}
		return Reply.ok().put("MEMBERCOUNT", l.size()).put("MEMBERLIST", s);
	}

	/** REQTYPE 2: join the group GROUPALPHACODE with own account ACNO; 1: leave the group ACNO. */
	static Reply joinExit(Req r, Bank b) {
		Bank.Customer c = b.customer(r.get("CUSTID"));
		if (c == null)
			return Reply.fail("Invalid customer");
		boolean join = r.is("REQTYPE", "2");
		Map<String, String> g = join ? group(b, r.get("GROUPALPHACODE")) : group(b, r.get("ACNO"));
		if (g == null && !join)
			g = group(b, r.get("GROUPALPHACODE"));
		if (g == null)
			return Reply.fail("Invalid group");
		boolean member = ids(g, "members").contains(c.id());
		if (join && member)
			return Reply.fail("You are already a member of this group");
		if (!join && !member)
			return Reply.fail("You are not a member of this group");
		if (join) {
			Bank.Account a = b.account(r.get("ACNO"));
			if (a == null || !a.custId().equals(c.id()))
				return Reply.fail("Invalid account number");
		}
		Map<String, String> q = new LinkedHashMap<>();
		String no = b.nextRef();
		q.put("auto", no);
		q.put("type", join ? "2" : "1");
		q.put("group", g.get("code"));
		q.put("cust", c.id());
		q.put("acno", join ? r.get("ACNO") : g.get("acno"));
		q.put("status", "PENDING");
		b.records("groupreq").add(q);
		return Reply.ok(join ? "Join request submitted" : "Exit request submitted").put("BATCHID", no);
	}

	static boolean admin(Bank b, String custId, String groupCode) {
		Map<String, String> g = group(b, groupCode);
		return g != null && ids(g, "admins").contains(custId);
	}

	static Reply joinExitList(Req r, Bank b) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> q : b.records("groupreq"))
			if (q.get("type").equals(r.get("REQTYPE")) && q.get("status").equals("PENDING") && admin(b, r.get("CUSTID"), q.get("group")))
				l.add(q);
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> q = l.get(i - 1);
			rep.put("AUTO" + i, q.get("auto")).put("GROUPCODE" + i, q.get("group")).put("ACNO" + i, q.get("acno")).put("NAME" + i, b.customer(q.get("cust")).name());
		}
		return rep;
	}

	static Map<String, String> byAuto(List<Map<String, String>> rows, String auto) {
		for (Map<String, String> q : rows)
			if (q.get("auto").equals(auto))
				return q;
		return null;
	}

	static Reply authoriseJoinExit(Req r, Bank b) {
		Map<String, String> q = byAuto(b.records("groupreq"), r.get("RECNO"));
		if (q == null || !q.get("status").equals("PENDING"))
			return Reply.fail("Invalid request");
		if (!admin(b, r.get("CUSTID"), q.get("group")))
			return Reply.fail("You are not allowed to authorise requests of this group");
		if (r.is("ALLOW", "9")) {
			q.put("status", "REJECTED");
			return Reply.ok("Request rejected");
		}
		Map<String, String> g = group(b, q.get("group"));
		List<String> members = ids(g, "members");
		if (q.get("type").equals("2"))
			members.add(q.get("cust"));
		else
			members.remove(q.get("cust"));
		g.put("members", String.join(",", members));
		q.put("status", "APPROVED");
		return Reply.ok("Request approved");
	}

	/**
	 * A member asks to be paid AMOUNT by the group GROUPALPHACODE (or the group account ACNO) into the member's account
	 * ACNO (else the member's first account of the group's currency); the member is the owner of ACNO when the request
	 * names no user.
	 */
	static Reply creditRequest(Req r, Bank b) {
		Map<String, String> g = group(b, r.get("GROUPALPHACODE"));
		if (g == null)
			g = group(b, r.get("ACNO"));
		Bank.Customer c = Rules.customer(r, b);
		Bank.Account own = b.account(r.get("ACNO"));
		if (c == null && own != null)
			c = b.customer(own.custId());
		if (g == null)
			return Reply.fail("Invalid group");
		if (c == null || !ids(g, "members").contains(c.id()))
			return Reply.fail("You are not a member of this group");
		BigDecimal amount = r.amount("AMOUNT");
		if (amount == null || amount.signum() <= 0)
			return Reply.fail("Invalid amount");
		Bank.Account to = own != null && own.custId().equals(c.id()) ? own : payee(b, c.id(), g);
		if (to == null)
			return Reply.fail("No account to credit");
		Map<String, String> q = new LinkedHashMap<>();
		String no = b.nextRef();
		q.put("auto", no);
		q.put("group", g.get("code"));
		q.put("cust", c.id());
		q.put("creditacno", to.acno());
		q.put("amount", Bank.fmt(amount));
		q.put("status", "PENDING");
		b.records("membercredit").add(q);
		return Reply.ok("Request submitted").put("REFNO", no);
	}

	static Reply creditList(Req r, Bank b) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> q : b.records("membercredit"))
			if (q.get("status").equals("PENDING") && admin(b, r.get("CUSTID"), q.get("group")))
				l.add(q);
		if (l.isEmpty())
			return Reply.fail("No Data Found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Map<String, String> q = l.get(i - 1);
			rep.put("AUTO" + i, q.get("auto")).put("CREDITACNO" + i, q.get("creditacno")).put("GROUPCODE" + i, q.get("group"))
					.put("NAME" + i, b.customer(q.get("cust")).name()).put("AMOUNT" + i, q.get("amount"));
		}
		return rep;
	}

	static Reply authoriseCredit(Req r, Bank b) {
		Map<String, String> q = byAuto(b.records("membercredit"), r.get("RECNO"));
		if (q == null || !q.get("status").equals("PENDING"))
			return Reply.fail("Invalid request");
		if (!admin(b, r.get("CUSTID"), q.get("group")))
			return Reply.fail("You are not allowed to authorise requests of this group");
		if (r.is("ALLOW", "9")) {
			q.put("status", "REJECTED");
			return Reply.ok("Request rejected");
		}
		Bank.Account from = b.account(group(b, q.get("group")).get("acno")), to = b.account(q.get("creditacno"));
		BigDecimal amount = Bank.money(q.get("amount"));
		String bad = Rules.funds(from, amount);
		if (bad != null)
			return Reply.fail(bad);
		b.transfer(from, to, amount, "MEMBER CREDIT " + b.customer(q.get("cust")).name(), "GROUP CREDIT " + from.name(), q.get("auto"));
		q.put("status", "APPROVED");
		return Reply.ok("Request approved");
	}
}
