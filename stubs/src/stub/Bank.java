// Stand-in for the bank's back end (tests only, not the bank's code): the live state, seeded from stubs/bank-data.txt.
package stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

/**
 * The stand-in bank's state: plain maps and lists. Every seed record keeps all its fields in {@code f}, so an area
 * can read fields the typed classes do not name. Other kinds of records (deposit, loan, card, ...) stay as generic
 * rows in {@link #records(String)}; an area may keep its own state object through {@link #area(Class, Supplier)}.
 * Handlers run one at a time (the server locks this object), so nothing here is synchronised further.
 */
public final class Bank {
	public static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	public static class Record {
		public final Map<String, String> f;
		Record(Map<String, String> f) { this.f = f; }
		public String get(String k) { String v = f.get(k); return v == null ? "" : v; }
		public void set(String k, Object v) { f.put(k, String.valueOf(v)); }
	}

	public static final class Customer extends Record {
		Customer(Map<String, String> f) { super(f); }
		public String id() { return get("id"); }
		public String name() { return get("name"); }
		public String mobile() { return get("mobile"); }
		public String email() { return get("email"); }
	}

	public static final class User extends Record {
		User(Map<String, String> f) { super(f); }
		public String id() { return get("id"); }
		public String uid() { return get("uid"); }
		public String custId() { return get("cust"); }
		public String password() { return get("password"); }
		public String tpin() { return get("tpin"); }
		public String mpin() { return get("mpin"); }
		/** '0'/'1' flags, index = menu id (index 0 unused). */
		public String rights() { return get("rights"); }
		public boolean otpRequired() { return get("otp").equals("1"); }
	}

	public static final class Txn {
		public final String acno, date, crdr, particulars, ref, counterAcno, counterName;
		public final BigDecimal amount;
		public BigDecimal runBal;
		Txn(String acno, String date, String crdr, BigDecimal amount, String particulars, String ref, String counterAcno, String counterName) {
			this.acno = acno; this.date = date; this.crdr = crdr; this.amount = amount; this.particulars = particulars;
			this.ref = ref; this.counterAcno = counterAcno; this.counterName = counterName;
		}
		public LocalDate day() { return LocalDate.parse(date, DMY); }
	}

	public static final class Account extends Record {
		public BigDecimal balance;
		public final List<Txn> txns = new ArrayList<>();
		Account(Map<String, String> f) { super(f); balance = money(get("balance")); }
		public String acno() { return get("acno"); }
		public String custId() { return get("cust"); }
		public String name() { return get("name"); }
		/** 2 savings, 3 current, 4 overdraft, 5 term deposit, 6 loan, 7 wallet. */
		public String baseType() { return get("type"); }
		public String currency() { return get("currency"); }
		public String gl() { return get("gl"); }
		public String status() { return get("status").isEmpty() ? "ACTIVE" : get("status"); }
		public BigDecimal limit() { return money(get("limit")); }
		public BigDecimal available() { return balance.add(limit()); }
	}

	public static final class Beneficiary extends Record {
		Beneficiary(Map<String, String> f) { super(f); }
		public String user() { return get("user"); }
		public String acno() { return get("acno"); }
		public String name() { return get("name"); }
	}

	public static final class Otp {
		public final String id, user, code, purpose;
		public boolean used;
		Otp(String id, String user, String code, String purpose) { this.id = id; this.user = user; this.code = code; this.purpose = purpose; }
	}

	public final Map<String, String> bank = new LinkedHashMap<>();
	public final Map<String, Customer> customers = new LinkedHashMap<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final List<Beneficiary> beneficiaries = new ArrayList<>();
	public final Map<String, Otp> otps = new LinkedHashMap<>();
	public final Map<String, Otp> lastOtp = new HashMap<>();
	/** Pending two-step operations (preview, then confirm) by scroll id. */
	public final Map<String, Map<String, String>> pending = new LinkedHashMap<>();
	private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
	private final Map<Class<?>, Object> areas = new HashMap<>();
	private final Random random = new Random();
	private long serial = 100000;
	public LocalDate workingDate = LocalDate.now();

	Bank(Path data) throws IOException {
		List<String> lines = Files.readAllLines(data, StandardCharsets.UTF_8);
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|");
			Map<String, String> f = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0)
					f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
			}
			String kind = parts[0].trim();
			records(kind).add(f);
			switch (kind) {
			case "bank": bank.putAll(f); if (!f.getOrDefault("workingdate", "").isEmpty()) workingDate = LocalDate.parse(f.get("workingdate"), DMY); break;
			case "customer": customers.put(f.get("id"), new Customer(f)); break;
			case "user": users.put(f.get("id").toUpperCase(Locale.ROOT), new User(f)); break;
			case "account": accounts.put(f.get("acno"), new Account(f)); break;
			case "beneficiary": beneficiaries.add(new Beneficiary(f)); break;
			case "txn": {
				Account a = accounts.get(f.get("acno"));
				if (a == null)
					throw new IOException("txn for unknown account: " + line);
				String date = f.getOrDefault("date", "0");
				if (date.matches("-?\\d+"))
					date = workingDate.plusDays(Integer.parseInt(date)).format(DMY);
				post(a, date, f.get("crdr"), money(f.get("amount")), f.getOrDefault("particulars", ""), nextRef(), f.getOrDefault("counter", ""));
				break;
			}
			default: break;
			}
		}
	}

	// ---------------------------------------------------------------- look-ups

	/** Generic seed rows of one kind (every line of the data file is kept here too); mutable. */
	public List<Map<String, String>> records(String kind) {
		return records.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** Per-area state object, made on first use and dropped by reset(). */
	@SuppressWarnings("unchecked")
	public <T> T area(Class<T> key, Supplier<T> init) {
		return (T) areas.computeIfAbsent(key, k -> init.get());
	}

	/** By login id (alpha code, case ignored) or by the numeric user id ("uid"). */
	public User user(String id) {
		if (id == null || id.trim().isEmpty())
			return null;
		User u = users.get(id.trim().toUpperCase(Locale.ROOT));
		if (u == null)
			for (User x : users.values())
				if (x.uid().equals(id.trim()))
					return x;
		return u;
	}
	public Customer customer(String id) { return id == null ? null : customers.get(id.trim()); }
	public Account account(String acno) { return acno == null ? null : accounts.get(acno.trim()); }

	public List<Account> accountsOf(String custId) {
		List<Account> l = new ArrayList<>();
		for (Account a : accounts.values())
			if (a.custId().equals(custId))
				l.add(a);
		return l;
	}

	public List<Beneficiary> beneficiariesOf(String userId) {
		List<Beneficiary> l = new ArrayList<>();
		for (Beneficiary b : beneficiaries)
			if (b.user().equalsIgnoreCase(userId))
				l.add(b);
		return l;
	}

	/** A new account (fields as the data file's account lines). */
	public Account openAccount(Map<String, String> f) {
		Account a = new Account(f);
		accounts.put(a.acno(), a);
		records("account").add(f);
		return a;
	}

	public Beneficiary addBeneficiary(Map<String, String> f) {
		Beneficiary x = new Beneficiary(f);
		beneficiaries.add(x);
		return x;
	}

	public User userOfCustomer(String custId) {
		for (User u : users.values())
			if (u.custId().equals(custId))
				return u;
		return null;
	}

	public String today() { return workingDate.format(DMY); }
	public String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")); }
	public synchronized String nextRef() { return String.valueOf(++serial); }

	// ---------------------------------------------------------------- money

	public static BigDecimal money(String s) {
		if (s == null || s.trim().isEmpty())
			return BigDecimal.ZERO.setScale(2);
		return new BigDecimal(s.trim().replace(",", "")).setScale(2, RoundingMode.HALF_UP);
	}

	public static String fmt(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	/** Books one entry on an account (CR adds, DR takes) and records it in its history. */
	public Txn post(Account a, String date, String crdr, BigDecimal amount, String particulars, String ref, String counterAcno) {
		boolean dr = "DR".equalsIgnoreCase(crdr);
		a.balance = dr ? a.balance.subtract(amount) : a.balance.add(amount);
		Account c = account(counterAcno);
		Txn t = new Txn(a.acno(), date, dr ? "DR" : "CR", amount, particulars, ref, counterAcno, c == null ? "" : c.name());
		t.runBal = a.balance;
		a.txns.add(t);
		return t;
	}

	/** Moves money between two accounts and records both sides; returns the reference. Checks are the caller's. */
	public String transfer(Account from, Account to, BigDecimal amount, String drRemarks, String crRemarks) {
		return transfer(from, to, amount, drRemarks, crRemarks, nextRef());
	}

	public String transfer(Account from, Account to, BigDecimal amount, String drRemarks, String crRemarks, String ref) {
		post(from, today(), "DR", amount, drRemarks.isEmpty() ? "TRF TO " + to.acno() : drRemarks, ref, to.acno());
		post(to, today(), "CR", amount, crRemarks.isEmpty() ? "TRF FROM " + from.acno() : crRemarks, ref, from.acno());
		return ref;
	}

	/** Takes money out of an account towards a party outside the bank (bill, other bank, mobile money). */
	public String debit(Account from, BigDecimal amount, String particulars) {
		String ref = nextRef();
		post(from, today(), "DR", amount, particulars, ref, "");
		return ref;
	}

	/** Puts money into an account from outside the bank (cash deposit, mobile money). */
	public String credit(Account to, BigDecimal amount, String particulars) {
		String ref = nextRef();
		post(to, today(), "CR", amount, particulars, ref, "");
		return ref;
	}

	// ---------------------------------------------------------------- OTPs

	/** Makes a new one-time password for the user (what the device would get by SMS); returns it. */
	public Otp newOtp(String userId, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		Otp o = new Otp(nextRef(), userId.toUpperCase(Locale.ROOT), code, purpose);
		otps.put(o.id, o);
		lastOtp.put(o.user, o);
		return o;
	}

	/** The last OTP made for the user, or null. */
	public String lastOtp(String userId) {
		Otp o = lastOtp.get(userId.toUpperCase(Locale.ROOT));
		return o == null ? null : o.code;
	}

	/** Checks (and uses up) an OTP: by its id when given, else the user's last one. */
	public boolean useOtp(String userId, String otpId, String code) {
		Otp o = otpId != null && !otpId.isEmpty() && !otpId.equals("0") ? otps.get(otpId) : lastOtp.get(userId.toUpperCase(Locale.ROOT));
		if (o == null || o.used || !o.user.equalsIgnoreCase(userId) || !o.code.equals(code))
			return false;
		o.used = true;
		return true;
	}
}
