/*
 * Robolectric tests that drive each payment screen of the menu against the bank server, which is
 * reset before every test. Each test signs in through the hub and opens a screen by its label. It
 * usually clicks once with input missing to check the validation message, then fills the fields
 * and previews until the confirm panel shows. It then enters the TPIN and the latest OTP the
 * server issued for the user, confirms, and checks the server's records or the savings balance.
 * The helpers `say`, `preview` and `assertPaid` hold the steps that every flow repeats.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** KITS payments: the screens of the KITS menu (KitsMenuFragment, ids 90-95). */
@RunWith(RobolectricTestRunner.class)
public class KitsTest {
	/**
	 * Debit account used by the payment tests; `balance()` reads this account's balance from the
	 * server.
	 */
	static final String SAVINGS = "100110000001";

	/**
	 * The server is reset before every test, so each test starts from the same seeded accounts,
	 * beneficiaries and OTPs.
	 */
	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/**
	 * Signs in, opens the hub at its `R.id.nav_languages` item and returns the screen whose entry
	 * shows the label.
	 */
	private static Activity kits(String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_languages), label);
	}

	/** Selects the spinner entry showing the text. */
	private static void pick(Activity a, int spinner, String text) {
		Spinner s = a.findViewById(spinner);
		// The list counts as loaded only once it holds more than one entry. The result of the wait
		// is ignored, so on a timeout the loop still searches whatever entries are there.
		AppDriver.waitUntil(() -> s.getAdapter().getCount() > 1, 20000);
		// Matches by substring and selects the first hit, so an account number finds an entry
		// whose label holds more text around it.
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (String.valueOf(s.getAdapter().getItem(i)).contains(text)) {
				s.setSelection(i);
				return;
			}
		throw new AssertionError("no '" + text + "' in spinner");
	}

	/** Closes any dialog, clicks the button and returns the message of the dialog that follows. */
	private static String say(Activity a, int button) {
		// Clicking only after the screen stops reporting busy keeps the click from landing while
		// an earlier request is still running.
		AppDriver.waitUntil(() -> !AppDriver.busy(a), 20000);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null)
			d.dismiss();
		AppDriver.click(a, button);
		return AppDriver.awaitDialog(20000);
	}

	/** Clicks the preview button and waits until the confirm panel shows. */
	private static void preview(Activity a, int button, int confirmPanel) {
		AppDriver.click(a, button);
		// The assertion message is the screen dump, so a timeout shows what was displayed instead
		// of the confirm panel.
		assertTrue(AppDriver.screen(a), AppDriver.waitUntil(() -> a.findViewById(confirmPanel).getVisibility() == View.VISIBLE, 20000));
	}

	private static BigDecimal balance() {
		return stub.BankServer.state().account(SAVINGS).balance;
	}

	private static String otp() {
		return stub.BankServer.state().lastOtp("ALICE");
	}

	/**
	 * The dialog only has to hold six digits in a row somewhere. The balance check uses
	 * `BigDecimal.equals`, which compares scale as well as value. For example, a balance of
	 * 1000.00 less "2500" gives -1500.00 with scale 2, and the server's balance must carry the
	 * same scale.
	 */
	private static void assertPaid(String shown, BigDecimal before, String amount) {
		assertTrue(shown, shown.matches(".*\\d{6}.*"));
		assertEquals(before.subtract(new BigDecimal(amount)), balance());
	}

	/**
	 * Links a second account to the phone: no account gives the select message, and the preview
	 * shows the mobile number held by the server. Saving without a TPIN asks for it. After a valid
	 * save, customer 1001 must hold the account and mobile under `kitsacno` and `kitsmobno`.
	 */
	@Test
	public void linkPhoneToAccount() throws Exception {
		Activity a = kits("Link Your Account");
		assertEquals(a.getString(R.string.select_account_message), say(a, R.id.search_button));
		pick(a, R.id.account_spinner, "100120000002");
		preview(a, R.id.search_button, R.id.confirm_frame);
		assertEquals("250788100001", ((TextView) a.findViewById(R.id.mobile_text)).getText().toString());
		assertEquals("Please enter the TPIN.", say(a, R.id.save_button));
		AppDriver.type(a, R.id.tpin_edit, "1234");
		AppDriver.type(a, R.id.email_pin_edit, otp());
		String shown = say(a, R.id.save_button);
		// Only a non-empty answer is required here; the outcome is checked through the customer
		// record below.
		assertTrue(shown, shown.length() > 0);
		stub.Bank.Customer c = stub.BankServer.state().customer("1001");
		assertEquals("100120000002", c.get("kitsacno"));
		assertEquals("250788100001", c.get("kitsmobno"));
	}

	@Test
	public void payToPhone() throws Exception {
		Activity a = kits("Pay to Phone");
		BigDecimal before = balance();
		// The validation order is account first, then mobile number; the amount is typed before
		// the mobile number is checked.
		assertEquals(a.getString(R.string.select_account_message), say(a, R.id.preview_button));
		pick(a, R.id.account_spinner, SAVINGS);
		AppDriver.type(a, R.id.amount_field, "2500");
		assertEquals("Please enter the mobile number.", say(a, R.id.preview_button));
		AppDriver.type(a, R.id.mobile_field, "250730200002");
		preview(a, R.id.preview_button, R.id.confirm_frame);
		// A preview must not debit anything; the money moves only on confirm.
		assertEquals(before, balance());
		// The bank is chosen on the confirm panel, after the preview.
		pick(a, R.id.bank_spinner, "EQUITY");
		AppDriver.type(a, R.id.tpin_field, "1234");
		AppDriver.type(a, R.id.email_pin_field, otp());
		assertPaid(say(a, R.id.confirm_button), before, "2500");
	}

	@Test
	public void payToAccountOfSavedBeneficiary() throws Exception {
		Activity a = kits("Pay to Account");
		BigDecimal before = balance();
		// the screen fills its bank list on a worker thread after its progress dialog closes: wait until none runs
		// and nothing one posted (the beneficiary reply starts the bank list's thread) waits on the main looper
		String workers = a.getClass().getName() + "$";
		// Worker threads are found by class name: any thread whose class is nested in the screen's
		// activity class (name plus `$`).
		AppDriver.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(workers))
				&& ShadowLooper.shadowMainLooper().isIdle(), 20000);
		// A spinner's own count equals its adapter's count only once it has taken in the adapter's
		// latest data change. This checks that both lists have settled before any selection.
		for (int list : new int[] { R.id.beneficiary_spinner, R.id.bank_spinner }) {
			Spinner s = a.findViewById(list);
			assertEquals(s.getAdapter().getCount(), s.getCount());
		}
		assertEquals(a.getString(R.string.select_debit_account), say(a, R.id.pay_button));
		pick(a, R.id.debit_account_spinner, SAVINGS);
		// With the debit account set, the next thing required is the recipient account.
		assertEquals("Please enter the recipient account.", say(a, R.id.pay_button));
		pick(a, R.id.beneficiary_spinner, "4000123456789");
		// The condition never holds, so this is a fixed 200 ms pause. It leaves time for the
		// beneficiary selection to fill the recipient account and bank that the next two lines
		// check.
		AppDriver.waitUntil(() -> false, 200);
		assertEquals("4000123456789", ((TextView) a.findViewById(R.id.recipient_account_edit)).getText().toString());
		assertEquals("BANK OF KIGALI", String.valueOf(((Spinner) a.findViewById(R.id.bank_spinner)).getSelectedItem()));
		AppDriver.type(a, R.id.amount_edit, "40000");
		preview(a, R.id.pay_button, R.id.confirm_layout);
		AppDriver.type(a, R.id.tpin_edit, "1234");
		AppDriver.type(a, R.id.email_pin_edit, otp());
		assertPaid(say(a, R.id.confirm_button), before, "40000");
	}

	@Test
	public void payToAccountWithNoSavedBeneficiarySaysSo() throws Exception {
		// With the beneficiary records emptied before the screen opens, its beneficiary lookup
		// gets nothing back and the screen shows the no-data text.
		stub.BankServer.state().records("kitsbenf").clear();
		Activity a = kits("Pay to Account");
		assertTrue(AppDriver.screen(a), AppDriver.waitUntil(() -> ((TextView) a.findViewById(R.id.message_text)).getText().toString().equals("NO DATA FOUND"), 20000));
	}

	@Test
	public void payToCard() throws Exception {
		Activity a = kits("Pay to Card");
		BigDecimal before = balance();
		assertEquals(a.getString(R.string.select_account_message), say(a, R.id.preview_button));
		pick(a, R.id.account_spinner, SAVINGS);
		AppDriver.type(a, R.id.card_number_field, "4111222233334444");
		// Account and card number are filled, so the amount is the missing field reported.
		assertEquals("Please enter the amount.", say(a, R.id.preview_button));
		AppDriver.type(a, R.id.amount_field, "15000");
		preview(a, R.id.preview_button, R.id.confirm_panel);
		AppDriver.type(a, R.id.tpin_field, "1234");
		AppDriver.type(a, R.id.email_pin_field, otp());
		assertPaid(say(a, R.id.confirm_button), before, "15000");
	}

	@Test
	public void payUtilityBill() throws Exception {
		Activity a = kits("Pay Utility Bill");
		BigDecimal before = balance();
		// The company comes first on this screen; the reference is checked before the debit
		// account.
		pick(a, R.id.company_spinner, "WASAC");
		AppDriver.type(a, R.id.business_number_field, "WS-7781");
		assertEquals("Please enter the reference.", say(a, R.id.payment_button));
		AppDriver.type(a, R.id.reference_field, "MARCH BILL");
		assertEquals(a.getString(R.string.account_required), say(a, R.id.payment_button));
		pick(a, R.id.account_spinner, SAVINGS);
		AppDriver.type(a, R.id.amount_field, "8200");
		preview(a, R.id.payment_button, R.id.confirm_layout);
		// The confirm panel shows the company's full name, which comes from the server rather than
		// from the spinner text.
		assertEquals("WATER WASAC", ((TextView) a.findViewById(R.id.company_name_view)).getText().toString());
		// On this screen the TPIN goes into `R.id.otp_field`, the server's OTP into
		// `R.id.email_pin_field`, and `R.id.otp_button` confirms.
		AppDriver.type(a, R.id.otp_field, "1234");
		AppDriver.type(a, R.id.email_pin_field, otp());
		assertPaid(say(a, R.id.otp_button), before, "8200");
	}

	@Test
	public void buyGoods() throws Exception {
		Activity a = kits("Buy Goods");
		BigDecimal before = balance();
		// The account is checked first, then the business number, even though the amount is
		// already typed.
		assertEquals(a.getString(R.string.account_required_message), say(a, R.id.button_preview));
		pick(a, R.id.spinner_preview_dr_account_no, SAVINGS);
		AppDriver.type(a, R.id.edit_text_amount, "6400");
		assertEquals("Please enter the business number.", say(a, R.id.button_preview));
		AppDriver.type(a, R.id.edit_text_business_no, "552100");
		preview(a, R.id.button_preview, R.id.layout_l2);
		assertEquals("SIMBA SUPERMARKET", ((TextView) a.findViewById(R.id.text_view_business_name)).getText().toString());
		AppDriver.type(a, R.id.edit_text_tpin, "1234");
		AppDriver.type(a, R.id.edit_text_email_pin, otp());
		assertPaid(say(a, R.id.button_confirm), before, "6400");
	}

	/**
	 * Three refusals on one screen in turn: an unknown business number at preview, too large an
	 * amount at preview, and a wrong TPIN at confirm. The balance must be unchanged at the end.
	 */
	@Test
	public void wrongTpinUnknownMerchantAndTooLargeAmountAreRefused() throws Exception {
		Activity a = kits("Buy Goods");
		BigDecimal before = balance();
		pick(a, R.id.spinner_preview_dr_account_no, SAVINGS);
		AppDriver.type(a, R.id.edit_text_business_no, "999999");
		AppDriver.type(a, R.id.edit_text_amount, "100");
		assertEquals("UNKNOWN BUSINESS NUMBER", say(a, R.id.button_preview));
		AppDriver.type(a, R.id.edit_text_business_no, "552200");
		AppDriver.type(a, R.id.edit_text_amount, "5000000");
		// Only the start of the text is fixed, so the message may carry more detail after it.
		assertTrue(say(a, R.id.button_preview).startsWith("INSUFFICIENT BALANCE"));
		AppDriver.type(a, R.id.edit_text_amount, "100");
		// `preview` clicks without dismissing anything, so the insufficient-balance dialog that
		// `say` left open must be closed first.
		ShadowDialog.getLatestDialog().dismiss();
		preview(a, R.id.button_preview, R.id.layout_l2);
		AppDriver.type(a, R.id.edit_text_tpin, "9999");
		AppDriver.type(a, R.id.edit_text_email_pin, otp());
		assertEquals("INVALID TRANSACTION PIN", say(a, R.id.button_confirm));
		// Nothing was debited, because the only confirm was refused.
		assertEquals(before, balance());
	}
}
