/*
 * Drives the app's bill, tax, recharge, premium and fee screens under Robolectric against a stub
 * bank server, and checks what the screens show and the balances the server holds afterwards. Each
 * test starts from AppDriver.prepare and a server reset, so seeded balances and records are the
 * same in every test. Screens are reached either through the hub's services section or through the
 * ListViewGroup4 menu. The helpers then pick spinner entries, type fields, click, and read the
 * resulting dialog or view. Most payment tests follow one order: a validation message, the filled
 * form, a confirmation step, OTP and TPIN, and finally the debit and credit checks.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bills, recharges, fees, premiums and taxes. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
	/**
	 * Debit account for most tests; its balance is read before each payment and compared
	 * afterwards with the paid amount subtracted.
	 */
	static final String SAVINGS = "100110000001";

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	private static Activity transfers(String label) throws Exception {
		// Signs in as ALICE, opens the hub on its services navigation entry, and then opens the
		// screen with the given label.
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services), label);
	}

	/** A screen of the other-services menu (othmenu, the root of ListViewGroup4, a tab of the older tab host). */
	private static Activity other(String label) throws Exception {
		AppDriver.signIn("ALICE", "Alice@2024");
		// The group activity is built and set up directly; its current activity is the menu list
		// whose entries AppDriver.pick matches by label.
		Activity menu = Robolectric.buildActivity(ListViewGroup4.class).setup().get().getCurrentActivity();
		assertTrue(AppDriver.pick(menu, label));
		// Picking an entry starts the screen inside the same group, so the screen is the parent
		// group's current activity, not the menu itself.
		return ((ActivityGroup) menu.getParent()).getCurrentActivity();
	}

	/** Selects the spinner entry showing the text. */
	private static void pick(Activity a, int spinner, String text) {
		Spinner s = a.findViewById(spinner);
		// Waits for more than one entry, because account and service lists fill in after the
		// server replies. If the wait ends without that, the search below still runs and fails
		// with the AssertionError.
		AppDriver.waitUntil(() -> s.getAdapter().getCount() > 1, 20000);
		// Matches on a substring of each item's string form, so an account number or a partial
		// name such as "Electricity" selects the full entry.
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (String.valueOf(s.getAdapter().getItem(i)).contains(text)) {
				s.setSelection(i);
				// The condition never holds, so the call simply waits out the full 100 limit,
				// giving the selection's listeners time to run.
				AppDriver.waitUntil(() -> false, 100);
				return;
			}
		throw new AssertionError("no '" + text + "' in spinner");
	}

	/** Closes any dialog, clicks the button and returns the message of the dialog that follows. */
	private static String say(Activity a, int button) {
		// A dialog left over from an earlier step would otherwise still be the latest one;
		// dismissing it first lets the message read afterwards come from this click.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null)
			d.dismiss();
		AppDriver.click(a, button);
		return AppDriver.awaitDialog(20000);
	}

	private static void clickUntilShown(Activity a, int button, int view) {
		AppDriver.click(a, button);
		// The failure message is the screen dump, so a timeout shows what the activity displayed
		// instead of the expected view.
		assertTrue(AppDriver.screen(a), AppDriver.waitUntil(() -> a.findViewById(view).getVisibility() == View.VISIBLE, 20000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static BigDecimal balance(String acno) {
		return stub.BankServer.state().account(acno).balance;
	}

	private static String otp() {
		return stub.BankServer.state().lastOtp("ALICE");
	}

	@Test
	public void payElectricityBill() throws Exception {
		Activity a = transfers("Bill Payments");
		BigDecimal before = balance(SAVINGS);
		// Clicking check before any service is chosen yields the service prompt, so validation
		// comes before any request.
		assertEquals("Please select service type", say(a, R.id.check_bill_button));
		pick(a, R.id.service_spinner, "Electricity");
		AppDriver.type(a, R.id.electricity_meter_input, "ES1001");
		AppDriver.type(a, R.id.electricity_amount_input, "15000");
		clickUntilShown(a, R.id.check_bill_button, R.id.result_frame);
		assertEquals("ALICE UWASE", text(a, R.id.electricity_name_view));
		pick(a, R.id.account_spinner, SAVINGS);
		clickUntilShown(a, R.id.continue_button, R.id.otp_layout);
		// Nothing is debited when the OTP step appears; money moves only on the final continue,
		// with OTP and TPIN.
		assertEquals(before, balance(SAVINGS));
		AppDriver.type(a, R.id.otp_input, otp());
		AppDriver.type(a, R.id.tpin_input, "1234");
		String shown = say(a, R.id.continue_button);
		assertTrue(shown, shown.startsWith("Electricity payment successful for amount 15000. Your Reference No : "));
		assertEquals(before.subtract(new BigDecimal("15000")), balance(SAVINGS));
		// The credited account ends at exactly 15000.00, the amount paid on top of a zero seeded
		// balance.
		assertEquals(new BigDecimal("15000.00"), balance("300410000071"));
		// A new payment re-enables the amount field; choosing e-Tax with no customer number then
		// makes check fail with the server's invalid-customer message.
		AppDriver.click(a, R.id.new_payment_button);
		assertTrue(a.findViewById(R.id.amount_input).isEnabled());
		pick(a, R.id.service_spinner, "e-Tax");
		assertEquals("INVALID CUSTOMER NUMBER", say(a, R.id.check_bill_button));
	}

	@Test
	public void registerForRraPayments() throws Exception {
		Activity a = transfers("RRA Registration");
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.tin_view).equals("101234567"), 20000));
		Spinner accounts = a.findViewById(R.id.account_spinner);
		// The account spinner shows every entry its adapter holds.
		assertEquals(accounts.getAdapter().getCount(), accounts.getCount());
		assertEquals("Please select Account Number", say(a, R.id.primary_button));
		pick(a, R.id.account_spinner, "100120000002");
		assertEquals("Otp sent to registered email id/ Phone number.", say(a, R.id.primary_button));
		assertEquals("1198870012345671", text(a, R.id.nid_label));
		AppDriver.type(a, R.id.otp_edit_text, otp());
		assertEquals("Your request has been registered successfully.", say(a, R.id.otp_submit_button));
		// Index 1 is the new registration: the wrong-OTP test below shows one rra record exists
		// after a reset, so the seeded one sits at index 0.
		Map<String, String> reg = stub.BankServer.state().records("rra").get(1);
		assertEquals("1001", reg.get("cust"));
		assertEquals("100120000002", reg.get("acno"));
	}

	@Test
	public void rraRegistrationWithAWrongOtpIsRefused() throws Exception {
		Activity a = transfers("RRA Registration");
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.tin_view).length() > 0, 20000));
		pick(a, R.id.account_spinner, SAVINGS);
		say(a, R.id.primary_button);
		// Chooses an OTP certain to differ from the one the server sent, whichever it was.
		AppDriver.type(a, R.id.otp_edit_text, "000000".equals(otp()) ? "111111" : "000000");
		assertEquals("INVALID OTP", say(a, R.id.otp_submit_button));
		// A refused OTP adds no registration, leaving only the single seeded record.
		assertEquals(1, stub.BankServer.state().records("rra").size());
	}

	@Test
	public void payRraTaxDocument() throws Exception {
		// The registration is added before the screen opens, so the tax screen finds ALICE
		// registered with SAVINGS, shown in account_no_text. The HashMap copy makes the record
		// mutable, since Map.of alone gives an immutable map.
		Map<String, String> reg = new HashMap<>(Map.of("cust", "1001", "tin", "101234567", "nid", "1198870012345671", "phone", "250788100001", "acno", SAVINGS));
		stub.BankServer.state().records("rra").add(reg);
		Activity a = transfers("RRA Tax Payment");
		BigDecimal before = balance(SAVINGS);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.account_no_text).equals(SAVINGS), 20000));
		assertEquals("Please enter document number", say(a, R.id.search_document_button));
		AppDriver.type(a, R.id.doc_number_input, "DOC9999");
		assertEquals("INVALID DOCUMENT ID", say(a, R.id.search_document_button));
		AppDriver.type(a, R.id.doc_number_input, "DOC1001");
		clickUntilShown(a, R.id.search_document_button, R.id.details_layout);
		// Closes the dialog shown with the found document before the details are read and the
		// amount is submitted.
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("VAT - VALUE ADDED TAX", text(a, R.id.tax_type_text));
		// The amount is filled from the document (45000.00), not typed.
		assertEquals("45000.00", text(a, R.id.amount_input));
		clickUntilShown(a, R.id.submit_amount_button, R.id.confirm_payment_button);
		assertEquals(before, balance(SAVINGS));
		AppDriver.type(a, R.id.tpin_input, "1234");
		AppDriver.type(a, R.id.email_pin_input, otp());
		String shown = say(a, R.id.confirm_payment_button);
		assertTrue(shown, shown.startsWith("RRA Payment Successfully Done From Account no : " + SAVINGS + " Reference No : "));
		assertEquals(before.subtract(new BigDecimal("45000")), balance(SAVINGS));
		assertEquals(new BigDecimal("45000.00"), balance("300310000061"));
		// After payment, the first rradoc record is flagged paid with "1".
		assertEquals("1", stub.BankServer.state().records("rradoc").get(0).get("paid"));
	}

	@Test
	public void rechargeMobile() throws Exception {
		Activity a = other("Mobile Recharge");
		BigDecimal before = balance(SAVINGS);
		pick(a, R.id.provider_spinner, SAVINGS);
		pick(a, R.id.service_spinner, "MTN RWANDA");
		AppDriver.type(a, R.id.account_number_input, "0788123456");
		assertEquals("Please enter the amount.", say(a, R.id.next_button));
		AppDriver.type(a, R.id.amount_input, "1000");
		clickUntilShown(a, R.id.next_button, R.id.result_layout);
		// Starting a recharge shows the OTP notice in result_text rather than in a dialog, and the
		// balance is still untouched.
		assertEquals("OTP Send To Your Mobile Number / Email Id", text(a, R.id.result_text));
		assertEquals(before, balance(SAVINGS));
		AppDriver.type(a, R.id.otp_input, otp());
		AppDriver.type(a, R.id.pin_input, "1234");
		AppDriver.click(a, R.id.payment_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.result_text).equals("Recharge successful."), 20000));
		assertEquals(before.subtract(new BigDecimal("1000")), balance(SAVINGS));
		assertEquals(new BigDecimal("1000.00"), balance("300510000081"));
	}

	@Test
	public void payInsurancePremium() throws Exception {
		Activity a = other("Premium Payment");
		BigDecimal before = balance(SAVINGS);
		// With no company chosen, the pay button reports the select_company_message resource
		// string.
		assertEquals(a.getString(R.string.select_company_message), say(a, R.id.pay_button));
		pick(a, R.id.company_spinner, "SONARWA");
		pick(a, R.id.account_spinner, SAVINGS);
		AppDriver.type(a, R.id.amount_field, "32000");
		assertEquals("Please enter the policy number.", say(a, R.id.pay_button));
		AppDriver.type(a, R.id.policy_field, "POL-55521");
		clickUntilShown(a, R.id.pay_button, R.id.result_layout);
		AppDriver.type(a, R.id.tpin_field, "1234");
		AppDriver.type(a, R.id.email_pin_field, otp());
		AppDriver.click(a, R.id.send_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).startsWith("Payment done. Reference number: 1"), 20000));
		assertEquals(before.subtract(new BigDecimal("32000")), balance(SAVINGS));
		// 5032000.00 is the 32000 paid added to the 5000000.00 the account held before.
		assertEquals(new BigDecimal("5032000.00"), balance("300110000041"));
	}

	@Test
	public void paySchoolFees() throws Exception {
		Activity a = other("School Fees");
		BigDecimal before = balance(SAVINGS);
		pick(a, R.id.institution_spinner, "GREEN HILLS");
		pick(a, R.id.debit_account_spinner, SAVINGS);
		AppDriver.type(a, R.id.date_input, "15/01/2025");
		AppDriver.type(a, R.id.amount_input, "250000");
		assertEquals("Please enter the registration number.", say(a, R.id.submit_button));
		AppDriver.type(a, R.id.registration_no_input, "GHA2024017");
		clickUntilShown(a, R.id.submit_button, R.id.confirm_frame);
		AppDriver.type(a, R.id.otp_input, otp());
		AppDriver.type(a, R.id.pin_input, "1234");
		AppDriver.click(a, R.id.pay_button);
		// The status must begin with the fixed text followed by a reference starting with 1.
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).startsWith("Payment successful.1"), 20000));
		assertEquals(before.subtract(new BigDecimal("250000")), balance(SAVINGS));
		// 2750000.00 is the 2500000.00 held before plus the 250000 fee.
		assertEquals(new BigDecimal("2750000.00"), balance("300210000051"));
	}

	@Test
	public void dthRechargeFormOpensWithOperators() throws Exception {
		Activity a = other("DTH Recharge");
		Spinner operators = a.findViewById(R.id.dth_provider);
		// The operator list is checked at once without any wait: seven entries, with "TATA SKY" at
		// index 5, while screen_one is the step on show.
		assertEquals(7, operators.getAdapter().getCount());
		assertEquals("TATA SKY", operators.getAdapter().getItem(5));
		assertEquals(View.VISIBLE, a.findViewById(R.id.screen_one).getVisibility());
	}

	@Test
	public void payUtilityBill() throws Exception {
		Activity a = other("Bill Payment");
		BigDecimal before = balance(SAVINGS);
		pick(a, R.id.debit_account_spinner, SAVINGS);
		// The debit account is chosen first, so the first prompt concerns the missing utility type
		// and the second the missing bill number.
		assertEquals("Pls Select Utility Type", say(a, R.id.proceed_button));
		pick(a, R.id.bill_type_spinner, "VODAFONE");
		AppDriver.type(a, R.id.bill_amount_input, "12500");
		assertEquals("Pls Enter Bill No", say(a, R.id.proceed_button));
		AppDriver.type(a, R.id.bill_no_input, "VF2025001");
		AppDriver.type(a, R.id.particulars_input, "JANUARY");
		clickUntilShown(a, R.id.proceed_button, R.id.confirm_layout);
		// The confirmation layout echoes the typed bill number; the test then pays without typing
		// any OTP or TPIN.
		assertEquals("VF2025001", text(a, R.id.bill_no_text));
		AppDriver.click(a, R.id.pay_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).startsWith("Bill Payment Done Sucessfully, Reference No : 1"), 20000));
		assertEquals(before.subtract(new BigDecimal("12500")), balance(SAVINGS));
		assertEquals(new BigDecimal("12500.00"), balance("300710000101"));
	}

	@Test
	public void payIncomeTax() throws Exception {
		Activity a = other("Tax Payment");
		BigDecimal before = balance(SAVINGS);
		pick(a, R.id.tax_spinner, "INCOME TAX");
		pick(a, R.id.type_spinner, SAVINGS);
		AppDriver.type(a, R.id.period_from, "01/01/2024");
		AppDriver.type(a, R.id.period_to, "31/12/2024");
		AppDriver.type(a, R.id.tax_amount, "56000");
		// Every other field is filled, so the only missing field reported is the assessment year.
		assertEquals("Pls Enter Assessment Year", say(a, R.id.done_button));
		AppDriver.type(a, R.id.assessment_year, "2024");
		AppDriver.type(a, R.id.remarks, "ANNUAL RETURN");
		clickUntilShown(a, R.id.done_button, R.id.result_layout);
		assertEquals("INCOME TAX", text(a, R.id.tax_value));
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.result_text).startsWith("Payment successful. Reference number: 1"), 20000));
		assertEquals(before.subtract(new BigDecimal("56000")), balance(SAVINGS));
		// This is the same account the RRA document payment credits; because state resets per
		// test, it again ends at exactly the paid 56000.00.
		assertEquals(new BigDecimal("56000.00"), balance("300310000061"));
	}
}
