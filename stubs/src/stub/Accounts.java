// Stand-in for the bank's back end (tests only, not the bank's code): account lists, balances and statements.
package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Balances, mini statements, transaction lists and account lists, all read from the live state. */
public final class Accounts implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("BALANCELISTFORACLIST", Accounts::balanceList);
		d.on("GETBALANCE", Accounts::balance);
		d.on("MINISTATEMENT", Accounts::miniStatement);
		d.on("GETTRANSACTIONLIST", Accounts::transactionList);
		d.on("GETACDETAILSFORPARTYSTMT", Accounts::statementPdf);
		d.on("GETACTIVEACNOLIST", Accounts::activeAccounts);
		d.on("GETACTIVEACNOLISTFORDEBIT", Accounts::debitAccounts);
		d.on("ACCOUNTLISTFORTRANSFER", Accounts::transferAccounts);
		d.on("TRANSFERCREDITACCOUNTLIST", Accounts::creditAccounts);
		d.on("ACCOUNTVALIDATE", Accounts::validateAccount);
	}

	static String gl(Bank.Account a) {
		if (!a.gl().isEmpty())
			return a.gl();
		switch (a.baseType()) {
		case "2": return "SAVINGS ACCOUNT";
		case "3": return "CURRENT ACCOUNT";
		case "4": return "OVERDRAFT ACCOUNT";
		case "5": return "TERM DEPOSIT";
		case "6": return "LOAN ACCOUNT";
		default: return "ACCOUNT";
		}
	}

	/** Accounts of the customer with the transfer types (2, 3, 4) first: several screens insert them at their reply index. */
	static List<Bank.Account> ordered(Bank b, String custId) {
		List<Bank.Account> l = new ArrayList<>();
		for (Bank.Account a : b.accountsOf(custId))
			if (SignIn.transferable(a.baseType()))
				l.add(a);
		for (Bank.Account a : b.accountsOf(custId))
			if (!SignIn.transferable(a.baseType()))
				l.add(a);
		return l;
	}

	static Reply balanceList(Req r, Bank b) {
		List<Bank.Account> list = new ArrayList<>();
		for (String no : r.get("ACNOLIST").split("[,^|#]")) {
			if (no.trim().isEmpty())
				continue;
			Bank.Account a = b.account(no.trim());
			if (a == null)
				return Reply.fail("Invalid account number " + no.trim());
			list.add(a);
		}
		if (list.isEmpty())
			return Reply.fail("No accounts given");
		Reply rep = Reply.ok().put("COUNT", list.size());
		for (int i = 1; i <= list.size(); i++) {
			Bank.Account a = list.get(i - 1);
			rep.put("BASETYPE" + i, a.baseType()).put("ACNO" + i, a.acno()).put("BALANCE" + i, a.balance).put("NAME" + i, a.name())
					.put("GLNAME" + i, gl(a)).put("ACCOUNTSTATUS" + i, a.status()).put("CURRENCYCODE" + i, a.currency());
		}
		return rep;
	}

	static Reply balance(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		String cust = r.get("CUSTID");
		if (!cust.isEmpty() && !cust.equals("0") && !cust.equals(a.custId()))
			return Reply.fail("Account does not belong to this customer");
		Bank.Customer c = b.customer(a.custId());
		return Reply.ok()
				.put("BASETYPE", a.baseType())
				.put("ACCOUNTNUMBER", a.acno())
				.put("OLDACNO", a.get("oldacno"))
				.put("ACCOUNTNAME", a.name())
				.put("GLNAME", gl(a))
				.put("ACCOUNTSTATUS", a.status())
				.put("CURRENCYCODE", a.currency())
				.put("CLEARBALANCE", a.balance)
				.put("BALANCE", a.balance)
				.put("LIMITAMOUNT", a.limit())
				.put("DRAWINGPOWER", a.limit())
				.put("AVAILABLEBAL", a.available())
				.put("MOBILENO", c == null ? "" : c.mobile());
	}

	static Reply miniStatement(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		String crdr = r.get("CRDR");
		List<Bank.Txn> l = new ArrayList<>();
		for (int i = a.txns.size() - 1; i >= 0 && l.size() < 10; i--) {
			Bank.Txn t = a.txns.get(i);
			if (crdr.equals("1") && !t.crdr.equals("CR") || crdr.equals("2") && !t.crdr.equals("DR"))
				continue;
			l.add(t);
		}
		Reply rep = Reply.ok()
				.put("ACCOUNTNUMBER", a.acno())
				.put("ACCOUNTNAME", a.name())
				.put("GLNAME", gl(a))
				.put("ACCOUNTSTATUS", a.status())
				.put("NUMBEROFTRANSACTIONS", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Bank.Txn t = l.get(i - 1);
			rep.put("TRANSDATE" + i, t.date).put("TRANSCRDR" + i, t.crdr).put("TRANSAMOUNT" + i, t.amount)
					.put("TRANSPARTICULARS" + i, t.particulars).put("CHEQUENO" + i, "");
		}
		return rep;
	}

	/** Entries of the account between the dates (inclusive; a missing date leaves that end open). */
	static List<Bank.Txn> between(Bank.Account a, LocalDate from, LocalDate to) {
		List<Bank.Txn> l = new ArrayList<>();
		for (Bank.Txn t : a.txns) {
			LocalDate d = t.day();
			if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to)))
				l.add(t);
		}
		return l;
	}

	/** ORDER=1 newest first, else oldest first; NOOFENTRIES keeps the newest that many. */
	static Reply transactionList(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number");
		List<Bank.Txn> l = between(a, r.date("FROMDATE"), r.date("TODATE"));
		int max = Integer.MAX_VALUE;
		try {
			max = Integer.parseInt(r.get("NOOFENTRIES"));
		} catch (NumberFormatException e) {
			// all
		}
		if (l.size() > max)
			l = new ArrayList<>(l.subList(l.size() - max, l.size()));
		if (r.is("ORDER", "1"))
			Collections.reverse(l);
		if (l.isEmpty())
			return Reply.fail("No transactions found").put("COUNT", 0);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Bank.Txn t = l.get(i - 1);
			Bank.Account c = b.account(t.counterAcno);
			Bank.Customer cc = c == null ? null : b.customer(c.custId());
			rep.put("CRDR" + i, t.crdr.equals("CR") ? "2" : "5").put("AMOUNT" + i, t.amount).put("TRNREFNO" + i, t.ref).put("TRNRENNO" + i, t.ref)
					.put("PARTICULARS" + i, t.particulars).put("VALUEDATE" + i, t.date).put("TDATE" + i, t.date).put("RUNBAL" + i, t.runBal)
					.put("ACNO" + i, a.acno()).put("COUNTERACNO" + i, t.counterAcno).put("COUNTERNAME" + i, t.counterName)
					.put("COUNTERMOBILE" + i, cc == null ? "" : cc.mobile()).put("INSTRUMENTCODE" + i, "")
					.put("EXCHRATE" + i, "1.00").put("FCYAMT" + i, t.amount);
		}
		return rep;
	}

	/** The statement of a period as a Base64 PDF (read without upper-casing); 921 when the period is empty. */
	static Reply statementPdf(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null)
			return Reply.fail("Invalid account number").rawCase();
		List<Bank.Txn> l = between(a, r.date("FROMDATE"), r.date("TODATE"));
		if (l.isEmpty())
			return Reply.fail("921", "No transactions found for the period").rawCase();
		List<String> lines = new ArrayList<>();
		lines.add("Statement of account " + a.acno() + " - " + a.name() + " (" + a.currency() + ")");
		lines.add("From " + r.get("FROMDATE") + " to " + r.get("TODATE"));
		for (Bank.Txn t : l)
			lines.add(t.date + "  " + t.crdr + "  " + Bank.fmt(t.amount) + "  " + t.particulars + "  balance " + Bank.fmt(t.runBal));
		return Reply.ok().rawCase().putRaw("DOCIMG", Documents.pdfBase64(lines.toArray(new String[0])));
	}

	static Reply activeAccounts(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		List<Bank.Account> l = ordered(b, c.id());
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Bank.Account a = l.get(i - 1);
			rep.put("BASETYPE" + i, a.baseType()).put("EMAIL" + i, c.email()).put("ACNO" + i, a.acno()).put("ACNAME" + i, a.name())
					.put("CURRENCYCODE" + i, a.currency()).put("WALLET" + i, a.baseType().equals("7") ? "1" : "0").put("FVR" + i, "0")
					.put("ADDRESS" + i, c.get("street")).put("CITY" + i, c.get("cityname")).put("COUNTRY" + i, c.get("country"))
					.put("MOBILE" + i, c.mobile());
		}
		return rep;
	}

	static Reply debitAccounts(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		List<Bank.Account> l = new ArrayList<>();
		for (Bank.Account a : b.accountsOf(c.id()))
			if (SignIn.transferable(a.baseType()))
				l.add(a);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++)
			rep.put("ACNO" + i, l.get(i - 1).acno()).put("CURRENCYCODE" + i, l.get(i - 1).currency());
		return rep;
	}

	static Reply transferAccounts(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid customer");
		List<Bank.Account> l = new ArrayList<>();
		for (Bank.Account a : ordered(b, c.id()))
			if (SignIn.transferable(a.baseType()) || a.baseType().equals("7"))
				l.add(a);
		Reply rep = Reply.ok().put("COUNT", l.size());
		for (int i = 1; i <= l.size(); i++) {
			Bank.Account a = l.get(i - 1);
			rep.put("BASETYPE" + i, a.baseType()).put("ACTYPEALPHA" + i, a.get("alpha")).put("ACNO" + i, a.acno()).put("NAME" + i, a.name()).put("FVR" + i, "0");
		}
		return rep;
	}

	/** Own transfer accounts, then the user's beneficiaries in this bank. */
	static Reply creditAccounts(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid user");
		List<String[]> rows = new ArrayList<>();
		for (Bank.Account a : b.accountsOf(u.custId()))
			if (SignIn.transferable(a.baseType()) || a.baseType().equals("7"))
				rows.add(new String[] { a.baseType().equals("7") ? "WALLET BRANCH" : b.customer(a.custId()).get("branchname"), a.acno(), a.name() });
		for (Bank.Beneficiary x : b.beneficiariesOf(u.id()))
			if (b.account(x.acno()) != null)
				rows.add(new String[] { b.customer(b.account(x.acno()).custId()).get("branchname"), x.acno(), x.name() });
		Reply rep = Reply.ok().put("COUNT", rows.size());
		for (int i = 1; i <= rows.size(); i++)
			rep.put("BRANCHNAME" + i, rows.get(i - 1)[0]).put("ACNO" + i, rows.get(i - 1)[1]).put("NAME" + i, rows.get(i - 1)[2]);
		return rep;
	}

	static Reply validateAccount(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		if (a == null || !a.status().equals("ACTIVE"))
			return Reply.fail("Invalid account number");
		return Reply.ok().put("NAME", a.name()).put("CURRENCYCODE", a.currency());
	}
}
