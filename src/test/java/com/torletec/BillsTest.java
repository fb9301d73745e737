package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bills, recharges, fees, premiums and taxes (issue 17). */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
	static final String SAVINGS = "100110000001";

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	private static Activity transfers(String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services), label);
	}

	/** Selects the spinner entry showing the text. */
	private static void pick(Activity a, int spinner, String text) {
		Spinner s = a.findViewById(spinner);
		AppDriver.waitUntil(() -> s.getAdapter().getCount() > 1, 20000);
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (String.valueOf(s.getAdapter().getItem(i)).contains(text)) {
				s.setSelection(i);
				AppDriver.waitUntil(() -> false, 100);
				return;
			}
		throw new AssertionError("no '" + text + "' in spinner");
	}

	/** Closes any dialog, clicks the button and returns the message of the dialog that follows. */
	private static String say(Activity a, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null)
			d.dismiss();
		AppDriver.click(a, button);
		return AppDriver.awaitDialog(20000);
	}

	private static void clickUntilShown(Activity a, int button, int view) {
		AppDriver.click(a, button);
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
		assertEquals("Please select service type", say(a, R.id.check_bill_button));
		pick(a, R.id.service_spinner, "Electricity");
		AppDriver.type(a, R.id.electricity_meter_input, "ES1001");
		AppDriver.type(a, R.id.electricity_amount_input, "15000");
		clickUntilShown(a, R.id.check_bill_button, R.id.result_frame);
		assertEquals("ALICE UWASE", text(a, R.id.electricity_name_view));
		pick(a, R.id.account_spinner, SAVINGS);
		clickUntilShown(a, R.id.continue_button, R.id.otp_layout);
		assertEquals(before, balance(SAVINGS));
		AppDriver.type(a, R.id.otp_input, otp());
		AppDriver.type(a, R.id.tpin_input, "1234");
		String shown = say(a, R.id.continue_button);
		assertTrue(shown, shown.startsWith("Electricity payment successful for amount 15000. Your Reference No : "));
		assertEquals(before.subtract(new BigDecimal("15000")), balance(SAVINGS));
		assertEquals(new BigDecimal("15000.00"), balance("300410000071"));
	}

	@Test
	public void registerForRraPayments() throws Exception {
		Activity a = transfers("RRA Registration");
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.tin_view).equals("101234567"), 20000));
		assertEquals("Please select Account Number", say(a, R.id.primary_button));
		pick(a, R.id.account_spinner, "100120000002");
		assertEquals("Otp sent to registered email id/ Phone number.", say(a, R.id.primary_button));
		assertEquals("1198870012345671", text(a, R.id.nid_label));
		AppDriver.type(a, R.id.otp_edit_text, otp());
		assertEquals("Your request has been registered successfully.", say(a, R.id.otp_submit_button));
		Map<String, String> reg = stub.BankServer.state().records("rra").get(1);
		assertEquals("1001", reg.get("cust"));
		assertEquals("100120000002", reg.get("acno"));
	}

	@Test
	public void payRraTaxDocument() throws Exception {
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
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("VAT - VALUE ADDED TAX", text(a, R.id.tax_type_text));
		assertEquals("45000.00", text(a, R.id.amount_input));
		clickUntilShown(a, R.id.submit_amount_button, R.id.confirm_payment_button);
		assertEquals(before, balance(SAVINGS));
		AppDriver.type(a, R.id.tpin_input, "1234");
		AppDriver.type(a, R.id.email_pin_input, otp());
		String shown = say(a, R.id.confirm_payment_button);
		assertTrue(shown, shown.startsWith("RRA Payment Successfully Done From Account no : " + SAVINGS + " Reference No : "));
		assertEquals(before.subtract(new BigDecimal("45000")), balance(SAVINGS));
		assertEquals(new BigDecimal("45000.00"), balance("300310000061"));
		assertEquals("1", stub.BankServer.state().records("rradoc").get(0).get("paid"));
	}
}
