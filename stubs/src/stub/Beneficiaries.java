// Stand-in for the bank's back end (tests only, not the bank's code): beneficiaries and their mapping to users.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Beneficiary lists by kind (rt 1 this bank, 5 other bank, 6 IMPS), add / delete, and which users of a customer may use which. */
public final class Beneficiaries implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("GETBENEFICIARYLIST", Beneficiaries::list);
		d.on("ADDUPDATEBENIFICIARY", Beneficiaries::addUpdate);
		d.on("GETBENEFICIARYDETAILS", Beneficiaries::otherBank);
		d.on("GETRTGSIMPSBENF", Beneficiaries::rtgsImps);
		d.on("GETBENEFICIARYLISTFORMAPPING", Beneficiaries::mappingList);
		d.on("GETUSERLISTFORBENEFICIARYACNO", Beneficiaries::usersOfBeneficiary);
		d.on("UPDATEBENIFICIARYMAPPING", Beneficiaries::updateMapping);
	}

	static String[] names(String full) {
		int sp = full.indexOf(' ');
		return sp < 0 ? new String[] { full, "" } : new String[] { full.substring(0, sp), full.substring(sp + 1) };
	}

	static Reply rows(List<Bank.Beneficiary> l) {
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Bank.Beneficiary x = l.get(i - 1);
			String[] n = names(x.name());
			rep.put("ACNO" + i, x.acno()).put("RT" + i, x.get("rt")).put("REFTYPE" + i, x.get("rt")).put("ACNAME" + i, x.name())
					.put("NAME" + i, x.name()).put("FNAME" + i, n[0]).put("LNAME" + i, n[1]).put("CURRENCYCODE" + i, x.get("currency"))
					.put("RECBICCODE" + i, x.get("bic")).put("RECBICNAME" + i, x.get("bank")).put("RECBRANCHNAME" + i, x.get("branch"))
					.put("RECBRANCH" + i, x.get("branchcode")).put("RECBANKACNO" + i, x.acno()).put("MOBILE" + i, x.get("mobile")).put("MMID" + i, x.get("mmid"));
		}
		return rep;
	}

	static List<Bank.Beneficiary> of(Bank b, Bank.User u, String rt) {
		List<Bank.Beneficiary> l = new ArrayList<>();
		for (Bank.Beneficiary x : b.beneficiariesOf(u.id()))
			if (rt == null || x.get("rt").equals(rt))
				l.add(x);
		return l;
	}

	static Reply list(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		List<Bank.Beneficiary> l = of(b, u, null);
		return l.isEmpty() ? Reply.fail("No beneficiaries found").put("COUNT", 0) : rows(l);
	}

	static Reply otherBank(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		return rows(of(b, u, r.get("REFTYPE").isEmpty() ? "5" : r.get("REFTYPE")));
	}

	static Reply rtgsImps(Req r, Bank b) {
		return otherBank(r, b);
	}

	/** DELETE=1 removes the user's beneficiary ACNO; otherwise adds it (or updates its names). */
	static Reply addUpdate(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		String acno = r.get("ACNO");
		Bank.Beneficiary found = null;
		for (Bank.Beneficiary x : b.beneficiariesOf(u.id()))
			if (x.acno().equals(acno))
				found = x;
		if (r.is("DELETE", "1")) {
			if (found == null)
				return Reply.fail("Beneficiary not found");
			b.beneficiaries.remove(found);
			return Reply.ok("Beneficiary deleted successfully");
		}
		String rt = r.get("REFTYPE").isEmpty() ? "1" : r.get("REFTYPE");
		Bank.Account own = b.account(acno);
		if (rt.equals("1") && own == null)
			return Reply.fail("Invalid account number");
		if (acno.isEmpty() || (r.get("FNAME") + r.get("LNAME")).trim().isEmpty() && own == null)
			return Reply.fail("Account number and name are required");
		Map<String, String> f = new LinkedHashMap<>();
		f.put("user", u.id());
		f.put("acno", acno);
		f.put("name", (r.get("FNAME") + " " + r.get("LNAME")).trim().isEmpty() ? own.name() : (r.get("FNAME") + " " + r.get("LNAME")).trim());
		f.put("currency", own != null ? own.currency() : r.get("CURRENCYCODE"));
		f.put("basetype", own != null ? own.baseType() : "0");
		f.put("rt", rt);
		f.put("bic", r.get("RTGSBANKCODE"));
		f.put("bank", r.get("BANKNAME"));
		f.put("mobile", r.get("IMPSMOB"));
		f.put("email", r.get("BEMAILID"));
		if (found != null) {
			found.f.putAll(f);
			return Reply.ok("Beneficiary updated successfully");
		}
		b.addBeneficiary(f);
		return Reply.ok("Beneficiary added successfully");
	}

	/** Beneficiaries of the customer (any of its users), each with the users it is mapped to. */
	static Reply mappingList(Req r, Bank b) {
		Bank.User me = Rules.user(r, b);
		if (me == null)
			return Reply.fail("Invalid user");
		Map<String, Bank.Beneficiary> byAcno = new LinkedHashMap<>();
		List<Bank.User> users = usersOf(b, me.custId());
		for (Bank.User u : users)
			for (Bank.Beneficiary x : b.beneficiariesOf(u.id()))
				byAcno.putIfAbsent(x.acno(), x);
		if (byAcno.isEmpty())
			return Reply.fail("No beneficiaries found").put("COUNT", 0);
		Reply rep = Reply.ok();
		int i = 0;
		for (Bank.Beneficiary x : byAcno.values())
			for (Bank.User u : users) {
				i++;
				rep.put("ACNO" + i, x.acno()).put("NAME" + i, x.name()).put("USERID" + i, u.id()).put("STATUS" + i, mapped(b, u, x.acno()) ? "1" : "0");
			}
		return rep.put("COUNT", i);
	}

	static List<Bank.User> usersOf(Bank b, String custId) {
		List<Bank.User> l = new ArrayList<>();
		for (Bank.User u : b.users.values())
			if (u.custId().equals(custId))
				l.add(u);
		return l;
	}

	static boolean mapped(Bank b, Bank.User u, String acno) {
		for (Bank.Beneficiary x : b.beneficiariesOf(u.id()))
			if (x.acno().equals(acno))
				return true;
		return false;
	}

	static Reply usersOfBeneficiary(Req r, Bank b) {
		Bank.User me = Rules.user(r, b);
		if (me == null)
			return Reply.fail("Invalid user");
		List<Bank.User> users = usersOf(b, me.custId());
		Reply rep = Reply.ok().put("COUNT", users.size());
		for (int i = 1; i <= users.size(); i++) {
			Bank.User u = users.get(i - 1);
			rep.put("USERID" + i, u.id()).put("STATUS" + i, mapped(b, u, r.get("ACNO")) ? "1" : "0").put("NAME" + i, u.get("name"))
					.put("EMAIL" + i, b.customer(u.custId()).email());
		}
		return rep;
	}

	/** MAPPINGLIST "user^1,user^0,": 1 gives the user the beneficiary ACNO, 0 takes it away. */
	static Reply updateMapping(Req r, Bank b) {
		Bank.User me = Rules.user(r, b);
		if (me == null)
			return Reply.fail("Invalid user");
		String acno = r.get("ACNO");
		Bank.Beneficiary model = null;
		for (Bank.User u : usersOf(b, me.custId()))
			for (Bank.Beneficiary x : b.beneficiariesOf(u.id()))
				if (x.acno().equals(acno))
					model = x;
		if (model == null)
			return Reply.fail("Beneficiary not found");
		for (String item : r.get("MAPPINGLIST").split(",")) {
			String[] p = item.split("\\^");
			if (p.length < 2)
				continue;
			Bank.User u = b.user(p[0]);
			if (u == null || !u.custId().equals(me.custId()))
				return Reply.fail("Invalid user " + p[0]);
			boolean has = mapped(b, u, acno);
			if (p[1].trim().equals("1") && !has) {
				Map<String, String> f = new LinkedHashMap<>(model.f);
				f.put("user", u.id());
				b.addBeneficiary(f);
			} else if (p[1].trim().equals("0") && has) {
				b.beneficiaries.removeIf(x -> x.user().equalsIgnoreCase(u.id()) && x.acno().equals(acno));
			}
		}
		return Reply.ok("Beneficiary mapping updated");
	}
}
