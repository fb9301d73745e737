// Stand-in for the bank's back end (tests only, not the bank's code): sign-in, passwords, device binding, users.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Login.asmx (and the Splash contact call): the session values LoginActivity / login / loginnew read. */
public final class SignIn implements Dispatcher.Area {
	@Override
	public void register(Dispatcher d) {
		d.on("BANKSMSCONTACT", SignIn::bankContact);
		d.on("VALIDATEONLYNETBANKUSER", SignIn::validateOnly);
		d.on("VALIDATENETBANKUSER", SignIn::validate);
		d.on("GETMENURIGHTSFORUSER", SignIn::menuRights);
		d.on("DOIBLOGOUT", SignIn::logout);
		d.on("CHECKDEVICEBINDING", SignIn::bindDevice);
		d.on("CHANGEPASSWORD", SignIn::changePassword);
		d.on("FORGOTUSERID", SignIn::forgotUserId);
		d.on("FORGOTPASSWORD", SignIn::forgotPassword);
		d.on("REASONLISTFORBLOCK", SignIn::blockReasons);
		d.on("BLOCKCUSTOMERSERVICE", SignIn::blockService);
		d.on("SUBUSERLIST", SignIn::subUsers);
		d.on("ENABLEDISABLEUSER", SignIn::enableDisableUser);
		d.on("IBUSERMASTERDATA", SignIn::userMasterData);
		d.on("DISABLETHIRDPARTYTRANSFER", SignIn::disableThirdParty);
	}

	/** Refusal text when the user may not sign in, else null. */
	static String refused(Bank.User u) {
		if (u == null)
			return "Invalid User ID or Password";
		if (u.get("status").equals("BLOCKED"))
			return "Your services are blocked. Please contact your branch";
		if (u.get("active").equals("0"))
			return "User is disabled";
		return null;
	}

	static Reply bankContact(Req r, Bank b) {
		Bank.User bound = null;
		String device = r.get("DEVICEIMEI");
		if (!device.isEmpty())
			for (Bank.User u : b.users.values())
				if (device.equals(u.get("device")))
					bound = u;
		return Reply.ok()
				.put("SMSCHECK", "0")
				.put("VERCODE", "")
				.put("DEVICEBIND", bound == null ? "0" : "1")
				.put("DEVICEBINDCHECK", bound == null ? "0" : "1")
				.put("LOGINALPHACODE", bound == null ? "" : bound.id())
				.put("WORKINGDATE", b.today())
				.put("MPINSET", bound != null && !bound.mpin().isEmpty() ? "1" : "0")
				.put("USERID", bound == null ? "" : bound.uid());
	}

	static Reply validateOnly(Req r, Bank b) {
		Bank.User u = b.user(r.get("USERALPHACODE"));
		if (u == null)
			return Reply.fail("Invalid User ID");
		String no = refused(u);
		if (no != null)
			return Reply.fail(no);
		Bank.Customer c = b.customer(u.custId());
		return Reply.ok()
				.put("USERID", u.uid())
				.put("CUSTNO", u.custId())
				.put("CUSTID", u.custId())
				.put("NAME", c.name())
				.put("USRTYPE", u.get("type"))
				.put("THUMBREQ", "0")
				.put("IMAGECAPTCHAREQ", "0")
				.put("VERIFIEDIMAGECODE", "0")
				.put("VERIFIEDIMAGETEXT", "")
				.put("ISDEBITCARD", "0")
				.put("SECURITYQUESTIONREQ", "0")
				.put("LOGINAUTO", session(u, b))
				.put("MBTOKENID", "")
				.put("WORKINGDATE", b.today());
	}

	private static String session(Bank.User u, Bank b) {
		if (u.get("loginauto").isEmpty())
			u.set("loginauto", b.nextRef());
		return u.get("loginauto");
	}

	static Reply validate(Req r, Bank b) {
		Bank.User u = b.user(r.get("USERALPHACODE"));
		String no = refused(u);
		if (no != null)
			return Reply.fail(no);
		String given = r.secret("PASSWORD");
		String secret = r.is("MOBLOGIN", "12") ? u.mpin() : u.password();
		// loginnew.loginWithStoredPin sends the stored MPIN as it is, without encoding
		if (!given.equals(secret) && !(r.is("MOBLOGIN", "12") && r.get("PASSWORD").equals(secret))) {
			u.set("failed", Integer.parseInt("0" + u.get("failed")) + 1);
			return Reply.fail(r.is("MOBLOGIN", "12") ? "Invalid MPIN" : "Invalid User ID or Password");
		}
		u.set("failed", 0);
		Bank.Customer c = b.customer(u.custId());
		String lastLogin = u.get("lastlogin");
		u.set("lastlogin", b.now());
		u.set("loginauto", b.nextRef());
		u.set("signedin", "1");
		Reply rep = Reply.ok()
				.put("LASTLOGIN", lastLogin)
				.put("PINEXPIRY", "0")
				.put("WORKINGDATE", b.today())
				.put("MOBILENO", c.mobile())
				.put("EMAILID", c.email())
				.put("CUSTEMAILID", c.email())
				.put("BRANCHCODE", c.get("branch"))
				.put("BRANCHNAME", c.get("branchname"))
				.put("PINCHGREQ", "0")
				.put("TPINCHGREQ", "0")
				.put("FORCECHANGEPWD", u.get("forcechange").isEmpty() ? "0" : u.get("forcechange"))
				.put("CUSTGROUPNO", "0")
				.put("CUSTOMERBASETYPE", c.get("basetype"))
				.put("CELLPROVIDERID", "1")
				.put("SMSPWDREQUIRED", u.otpRequired() ? "1" : "0")
				.put("EMAILPWDREQUIRED", "0")
				.put("CITYCODE", c.get("city"))
				.put("TAXID", c.get("taxid"))
				.put("BDATE", c.get("bdate").startsWith(b.today().substring(0, 5)) ? "1" : "0")
				.put("WALLETACNO", c.get("walletacno"))
				.put("WALLETMOBNO", c.get("walletmobno"))
				.put("PRIMUSER", u.get("primary"))
				.put("LOGINAUTO", u.get("loginauto"))
				.put("MBTOKENID", "")
				.put("PPSIMAGE", "")
				.put("NAME", c.name())
				.put("SMSNUMBER", b.bank.getOrDefault("smsnumber", ""))
				.put("USERID", u.uid())
				.put("CUSTID", u.custId())
				.put("USRTYPE", u.get("type"))
				.put("KITSACNO", c.get("kitsacno"))
				.put("KITSMOBNO", c.get("kitsmobno"));
		Map<String, String> demat = Bills.first(b, "demat", "cust", c.id());
		if (demat != null)
			rep.put("DPID", demat.get("dpid")).put("CLIENTID", demat.get("clientid"));
		// the app adds transfer-type rows (base type 2|3|4) at their reply index: they come first
		List<Bank.Account> grp = new ArrayList<>();
		for (Bank.Account a : b.accountsOf(u.custId()))
			if (transferable(a.baseType()))
				grp.add(a);
		for (Bank.Account a : b.accountsOf(u.custId()))
			if (!transferable(a.baseType()))
				grp.add(a);
		rep.put("GRPACCOUNTCOUNT", grp.size());
		for (int i = 1; i <= grp.size(); i++) {
			Bank.Account a = grp.get(i - 1);
			rep.put("GRPACNO" + i, a.acno()).put("GRPACBASETYPE" + i, a.baseType()).put("GRPACCURCODE" + i, a.currency()).put("GRPACNAME" + i, a.name());
		}
		List<Bank.Beneficiary> ben = new ArrayList<>();
		for (Bank.Beneficiary x : b.beneficiariesOf(u.id()))
			if (transferable(x.get("basetype")))
				ben.add(x);
		rep.put("BENACCOUNTCOUNT", ben.size());
		for (int i = 1; i <= ben.size(); i++) {
			Bank.Beneficiary x = ben.get(i - 1);
			rep.put("BENACNO" + i, x.acno()).put("BENACNAME" + i, x.name()).put("BENACCURCODE" + i, x.get("currency")).put("BENACBASETYPE" + i, x.get("basetype"));
		}
		return rep;
	}

	static boolean transferable(String baseType) {
		return baseType.equals("2") || baseType.equals("3") || baseType.equals("4");
	}

	static Reply menuRights(Req r, Bank b) {
		Bank.User u = b.user(r.get("USERALPHACODE"));
		String no = refused(u);
		if (no != null)
			return Reply.fail(no);
		String rights = u.rights();
		return Reply.ok()
				.put("MENURIGHTS", rights.length() > 1 ? rights.substring(1) : "")
				.put("IBSESSIONTIMEOUT", b.bank.getOrDefault("sessiontimeout", "900"));
	}

	static Reply logout(Req r, Bank b) {
		Bank.User u = b.user(r.get("USERALPHACODE"));
		if (u == null)
			return Reply.fail("Invalid user");
		u.set("signedin", "0");
		return Reply.ok("Logged out");
	}

	/**
	 * The bank's SMS gateway: a registration SMS (RegisterMobile: the device id and date, xorEncodeBase64) from a
	 * customer's phone gets the reply "PKEY:key|hash|user id|mobile"; CHECKDEVICEBINDING then has to present that
	 * hash and the same device. Returns the reply SMS text, or null when the number is no customer's.
	 */
	public static String registrationSms(String fromMobile, String text) {
		Bank b = BankServer.state();
		synchronized (b) {
			for (Bank.Customer c : b.customers.values()) {
				Bank.User u = b.userOfCustomer(c.id());
				if (u == null || fromMobile.isEmpty() || !(c.mobile().endsWith(fromMobile) || fromMobile.endsWith(c.mobile())))
					continue;
				String key = b.nextRef();
				u.set("bindhash", Wire.sha512(key + text).substring(0, 16).toUpperCase());
				u.set("binddevice", Req.decode(text.replace("[PLUS]", "+").replace("[HASH]", "#")));
				return "PKEY:" + key + "|" + u.get("bindhash") + "|" + u.id() + "|" + c.mobile();
			}
			return null;
		}
	}

	static Reply bindDevice(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid User ID");
		String mob = r.get("DEVICEMOB");
		String own = b.customer(u.custId()).mobile();
		if (mob.isEmpty() || !(own.endsWith(mob) || mob.endsWith(own)))
			return Reply.fail("Mobile number is not registered for this user");
		if (u.get("bindhash").isEmpty() || !r.get("DEVICEHASH").equals(u.get("bindhash")) || !(r.get("DEVICEIMEI") + r.get("DEVICEDATE")).equals(u.get("binddevice")))
			return Reply.fail("Device registration key does not match");
		u.set("bindhash", "");
		u.set("device", r.get("DEVICEIMEI"));
		u.set("devicehash", r.get("DEVICEHASH"));
		u.set("devicedate", r.get("DEVICEDATE"));
		return Reply.ok("Device registered successfully");
	}

	static Reply changePassword(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid User ID");
		String type = r.get("PINTYPE");
		String field = type.equals("2") ? "tpin" : type.equals("12") ? "mpin" : "password";
		String oldPin = r.secret("OLDPIN"), newPin = r.secret("NEWPIN");
		if (!oldPin.equals(u.get(field)))
			return Reply.fail(field.equals("password") ? "Invalid old password" : field.equals("tpin") ? "Invalid old transaction password" : "Invalid old MPIN");
		if (newPin.isEmpty() || newPin.equals(oldPin))
			return Reply.fail("New password must differ from the old one");
		u.set(field, newPin);
		if (field.equals("password")) {
			u.set("forcechange", "0");
			if (u.get("lastlogin").isEmpty())
				u.set("lastlogin", b.now());
		}
		return Reply.ok(field.equals("password") ? "Password changed successfully" : field.equals("tpin") ? "Transaction password changed successfully" : "MPIN changed successfully");
	}

	/** The internet banking user of the customer whose account (ACNO) and mobile (MOBNO) the request names, else null. */
	private static Bank.User owner(Req r, Bank b) {
		Bank.Account a = b.account(r.get("ACNO"));
		Bank.Customer c = a == null ? null : b.customer(a.custId());
		String mob = r.get("MOBNO");
		if (c == null || mob.isEmpty() || !(c.mobile().endsWith(mob) || mob.endsWith(c.mobile())))
			return null;
		return b.userOfCustomer(c.id());
	}

	static Reply forgotUserId(Req r, Bank b) {
		Bank.User u = owner(r, b);
		if (u == null)
			return Reply.fail("Account number and mobile number do not match");
		if (r.is("PREVIEW", "1"))
			return Reply.ok("OTP sent to your registered mobile").put("OTPID", b.newOtp(u.id(), "FORGOTUSERID").id);
		if (!b.useOtp(u.id(), r.get("OTPID"), r.secret("EMAILPIN")))
			return Reply.fail("Invalid OTP");
		return Reply.ok("Your user id is " + u.id()).put("LOGINUSERID", u.id());
	}

	/**
	 * Step 1 (PREVIEW=1) checks account + mobile and sends an OTP; step 2 checks the OTP and resets the PIN of
	 * PINTYPE (1 password, 2 transaction password, 12 MPIN) to a temporary one sent by SMS (kept in the user's
	 * "sms" field); a temporary password must be changed at the next sign-in.
	 */
	static Reply forgotPassword(Req r, Bank b) {
		String type = r.get("PINTYPE");
		String field = type.equals("1") ? "password" : type.equals("2") ? "tpin" : type.equals("12") ? "mpin" : "";
		if (field.isEmpty())
			return Reply.fail("Invalid PIN type");
		Bank.User u = owner(r, b);
		if (u == null)
			return Reply.fail("Account number and mobile number do not match");
		if (r.is("PREVIEW", "1"))
			return Reply.ok("OTP sent to your registered mobile").put("OTPID", b.newOtp(u.id(), "FORGOTPASSWORD").id);
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		String temp = String.format("%04d", Integer.parseInt(b.nextRef()) % 10000);
		u.set(field, field.equals("password") ? "Tmp@" + temp : temp);
		if (field.equals("password"))
			u.set("forcechange", "1");
		u.set("sms", "Your temporary " + (field.equals("password") ? "password" : field.equals("tpin") ? "transaction password" : "MPIN") + " is " + u.get(field));
		return Reply.ok("A temporary " + (field.equals("password") ? "password" : field.equals("tpin") ? "transaction password" : "MPIN") + " has been sent to your registered mobile");
	}

	static Reply blockReasons(Req r, Bank b) {
		List<Map<String, String>> rows = b.records("blockreason");
		Reply rep = Reply.ok().put("COUNT", rows.size());
		for (int i = 1; i <= rows.size(); i++)
			rep.put("CODE" + i, rows.get(i - 1).get("code")).put("DESCR" + i, rows.get(i - 1).get("descr"));
		return rep;
	}

	/** Step 1 (PINCHECK=1) checks the password; step 2 checks the OTP and blocks the user. */
	static Reply blockService(Req r, Bank b) {
		Bank.User u = Rules.user(r, b);
		if (u == null)
			return Reply.fail("Invalid User ID");
		if (r.is("PINCHECK", "1")) {
			if (!r.secret("PASSWORD").equals(u.password()))
				return Reply.fail("Invalid password");
			u.set("blockreason", r.get("REASONCODE"));
			return Reply.ok("Password verified");
		}
		String bad = Rules.otp(r, b, u);
		if (bad != null)
			return Reply.fail(bad);
		u.set("status", "BLOCKED");
		return Reply.ok("Your services have been blocked");
	}

	static Reply subUsers(Req r, Bank b) {
		Bank.User me = Rules.user(r, b);
		if (me == null)
			return Reply.fail("Invalid User ID");
		List<Bank.User> subs = new ArrayList<>();
		for (Bank.User u : b.users.values())
			if (u.custId().equals(me.custId()) && u != me)
				subs.add(u);
		if (subs.isEmpty())
			return Reply.fail("No sub users found");
		Reply rep = Reply.ok().put("COUNT", subs.size());
		for (int i = 1; i <= subs.size(); i++) {
			Bank.User u = subs.get(i - 1);
			rep.put("USERID" + i, u.id()).put("NAME" + i, u.get("name")).put("ISACTIVE" + i, u.get("active").equals("0") ? "0" : "1");
		}
		return rep;
	}

	/** USERIDLOG is the primary user, USERALPHACODE the sub-user switched on or off. */
	static Reply enableDisableUser(Req r, Bank b) {
		Bank.User me = b.user(r.get("USERIDLOG"));
		Bank.User sub = b.user(r.get("USERALPHACODE"));
		if (me == null || sub == null || !sub.custId().equals(me.custId()) || sub == me)
			return Reply.fail("Invalid sub user");
		sub.set("active", r.is("ISACTIVE", "1") ? "1" : "0");
		return Reply.ok(r.is("ISACTIVE", "1") ? "User enabled" : "User disabled");
	}

	static Reply userMasterData(Req r, Bank b) {
		Bank.Customer c = Rules.customer(r, b);
		if (c == null)
			return Reply.fail("Invalid User ID");
		return Reply.ok().put("NAME", c.name()).put("HOUSE", c.get("house")).put("STREET", c.get("street"))
				.put("AREA", c.get("area")).put("CITY", c.get("cityname")).put("PINCODE", c.get("pincode"));
	}

	static Reply disableThirdParty(Req r, Bank b) {
		Bank.Customer c = b.customer(r.get("CUSTID"));
		if (c == null)
			return Reply.fail("Invalid customer");
		c.set("thirdparty", "0");
		return Reply.ok("Third party transfer disabled");
	}
}
