// Stand-in for the bank's back end (tests only, not the bank's code): checks shared by the area files.
package stub;

import java.math.BigDecimal;

/** Who is asking, whose account it is, PIN / OTP / funds checks. Each check returns an error text, or null when it passes. */
public final class Rules {
	private Rules() {
	}

	/** The user the request names (USERALPHACODE, USERIDLOG), else the first user of its CUSTID. */
	public static Bank.User user(Req r, Bank b) {
		Bank.User u = b.user(r.get("USERALPHACODE"));
		if (u == null)
			u = b.user(r.get("USERIDLOG"));
		if (u == null && !r.get("CUSTID").isEmpty())
			u = b.userOfCustomer(r.get("CUSTID"));
		return u;
	}

	/** The customer the request is about: the user's, else CUSTID. */
	public static Bank.Customer customer(Req r, Bank b) {
		Bank.User u = user(r, b);
		return u != null ? b.customer(u.custId()) : b.customer(r.get("CUSTID"));
	}

	/** The account if it exists and belongs to the user's customer, else null. */
	public static Bank.Account own(Bank b, Bank.User u, String acno) {
		Bank.Account a = b.account(acno);
		return a != null && u != null && a.custId().equals(u.custId()) ? a : null;
	}

	/** An account the user may debit: the customer's own, or the account of a group the customer administers. */
	public static Bank.Account debitable(Bank b, Bank.User u, String acno) {
		Bank.Account a = own(b, u, acno);
		if (a == null && u != null)
			for (java.util.Map<String, String> g : b.records("group"))
				if (g.get("acno").equals(acno) && Groups.ids(g, "admins").contains(u.custId()))
					a = b.account(acno);
		return a;
	}

	public static String tpin(Req r, Bank.User u, String tag) {
		String pin = r.secret(tag);
		if (pin.isEmpty())
			return "Transaction PIN required";
		return pin.equals(u.tpin()) ? null : "Invalid transaction PIN";
	}

	/** The OTP in EMAILPIN (encoded) against OTPID or the user's last one. */
	public static String otp(Req r, Bank b, Bank.User u) {
		String code = r.secret("EMAILPIN");
		if (code.isEmpty())
			return "OTP required";
		return b.useOtp(u.id(), r.get("OTPID"), code) ? null : "Invalid OTP";
	}

	public static String funds(Bank.Account a, BigDecimal amount) {
		if (amount == null || amount.signum() <= 0)
			return "Invalid amount";
		if (!a.status().equals("ACTIVE"))
			return "Account " + a.acno() + " is not active";
		return a.available().compareTo(amount) < 0 ? "Insufficient balance in account " + a.acno() : null;
	}
}
