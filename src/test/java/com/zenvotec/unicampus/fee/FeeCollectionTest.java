/*
 * Exercises the fee screens under Robolectric with the campus data held in m_campus. A fee admin
 * searches a student's dues by admission number, enters amounts and details, and pays on
 * FeePayment. The tests then check the receipts, the history and the dues that remain. Every test
 * starts from openFees, and the row helpers only work after a search or a class pick has filled
 * the dues list. confirm carries FeePayment's result back to FeeModule by hand. Receipts, dues and
 * business rules are read from m_campus.data(), and one rule is changed there.
 */
package com.zenvotec.unicampus.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.CampusTestSupport;
import com.zenvotec.vivekananda.FeeDetails;
import com.zenvotec.vivekananda.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FeeCollectionTest extends CampusTestSupport {

	private FeeModule openFees() {
		// Opens the Fee Management tile for the signed-in admin ADM3001 and returns the screen as
		// a FeeModule.
		return openTile("9000000003", "ADM3001", "Fee Management", FeeModule.class);
	}

	private static ViewGroup dues(FeeModule fees) {
		return (ViewGroup) fees.findViewById(R.id.ll_PayList);
	}

	private static EditText amount(FeeModule fees, int row) {
		// Each due row tags its amount field with the row index as an Integer, so row 0's field is
		// found by the tag 0 inside row 0.
		return (EditText) dues(fees).getChildAt(row).findViewWithTag(row);
	}

	private static String head(FeeModule fees, int row) {
		// The head label reads "name:amount", for example "Tuition Fee:12500", so the tests
		// compare due amounts through this text.
		return ((TextView) dues(fees).getChildAt(row).findViewById(R.id.tv_feeHead)).getText().toString();
	}

	private static void search(FeeModule fees, String admissionNo) {
		type(fees, R.id.et_adminNo, admissionNo);
		click(fees, R.id.btn_paymentSearch);
	}

	private static void payExpecting(FeeModule fees, String message) {
		click(fees, R.id.button_pay);
		// Only the latest toast is read, so each check must come right after the click that raises
		// it.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Pays on FeePayment in the chosen way and gives the receipt message and the screen's result. */
	private static String confirm(FeeModule fees, Intent pay, FeePayment payment) {
		// Submitting the payment method shows a dialog with the receipt message, which is captured
		// before it is dismissed.
		click(payment, R.id.btn_paymethod);
		String strReceipt = alertMessage();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		// Robolectric does not pass a started activity's result back on its own, so FeePayment's
		// code and intent are handed to FeeModule here. This comes after the dialog click, because
		// the payment screen only has its result at that point.
		shadowOf(fees).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		idle();
		return strReceipt;
	}

	/** J39: a student's dues by admission number, and the checks on the amounts and the form. */
	@Test
	public void j39_findDuesAndEnterAmounts() throws Exception {
		FeeModule fees = openFees();
		// A search with an empty admission number must be refused before any dues are loaded.
		click(fees, R.id.btn_paymentSearch);
		assertEquals("Please Enter Admin number", ShadowToast.getTextOfLatestToast());

		search(fees, "ADM1003");
		assertEquals("Tuition Fee:12500", head(fees, 0));
		// A pay click with no amount typed is refused even though dues are listed.
		payExpecting(fees, "No Amount selected for payment");
		// 13000 is more than the 12500 due. The screen warns and leaves "1300" in the field, and
		// that is the amount the payment intent carries below as "1300.0".
		amount(fees, 0).setText("13000");
		assertEquals("Paying Amount is greater than Due Amount", toastText());
		assertEquals("1300", amount(fees, 0).getText().toString());
		// The paid-by and remarks fields are each cleared in turn, so that every check is reached
		// one at a time before the form is valid.
		type(fees, R.id.et_paidby, "");
		payExpecting(fees, "Paidby should not be Empty");
		type(fees, R.id.et_paidby, "Mother");
		type(fees, R.id.et_remarks, "");
		payExpecting(fees, "Remarks should not be Empty");
		type(fees, R.id.et_remarks, "Part of term 2");
		click(fees, R.id.button_pay);
		Intent pay = nextStarted(fees);
		assertEquals("1300.0", pay.getStringExtra("TotalAmount"));

		// The PARTIAL_FEE_PAYMENTS_PRIVILEGE rule for partner 2097 is fetched as a live object, so
		// put changes what a newly opened screen reads.
		JSONObject rule = m_campus.data().first("businessRules", "PartnerID", "2097", "BusinessRulename", "PARTIAL_FEE_PAYMENTS_PRIVILEGE");
		try {
			rule.put("ValueFrom", "true");
			// The screen is opened again because the rule only counts for a screen opened after
			// the change.
			FeeModule fullOnly = openFees();
			search(fullOnly, "ADM1003");
			// 10500 is below the 12500 due, so with the rule set to true it counts as a partial
			// payment, and the field is cleared.
			amount(fullOnly, 0).setText("10500");
			assertEquals("Partial payments not allowed to this user", toastText());
			assertEquals("", amount(fullOnly, 0).getText().toString());
		} finally {
			// The finally block puts the rule back to false even when an assertion fails, so later
			// screens see partial payments allowed again.
			rule.put("ValueFrom", "false");
		}
	}

	/** J40 and J42: a cash payment for a student picked before a namesake gets a receipt, resets the form, lowers the dues and joins the history. */
	@Test
	public void j40_j42_cashPaymentAndHistory() throws Exception {
		FeeModule fees = openFees();
		// The student is picked from a list that holds another student with the same name, so
		// picking by id makes sure the right one gets the payment.
		chooseBeforeNamesake(fees, "STU1002", "Class 5", "A");
		click(fees, R.id.btn_paymentSearch);
		assertEquals("Tuition Fee:12000", head(fees, 0));
		amount(fees, 0).setText("5000");
		click(fees, R.id.button_pay);
		Intent pay = nextStarted(fees);
		FeePayment payment = open(FeePayment.class, pay);
		String strReceipt = confirm(fees, pay, payment);
		assertTrue(strReceipt, strReceipt.startsWith("Receipt Number - "));
		// A finished payment clears the admission number field, which is how the form reset is
		// seen.
		assertEquals("", ((EditText) fees.findViewById(R.id.et_adminNo)).getText().toString());

		search(fees, "ADM1002");
		// 12000 due minus the 5000 paid leaves 7000.
		assertEquals("Tuition Fee:7000", head(fees, 0));
		click(fees, R.id.button_payhistory);
		PaymentHistory history = open(PaymentHistory.class, nextStarted(fees));
		ListView rows = (ListView) history.findViewById(R.id.lv_paymentHistory);
		List<String> paid = new ArrayList<String>();
		// Each history row is built through the adapter, because a ListView does not inflate its
		// rows until it is laid out.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			paid.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_amountPaid)).getText().toString());
		// The history must hold both the 5000 paid just now and the 12000 already recorded.
		assertTrue(paid.toString(), paid.contains("5000") && paid.contains("12000"));

		// The student's own Fee Details tile reads the same data, so it must show the lowered 7000
		// too.
		FeeDetails own = openTile("9000000002", "STU1002", "Fee Details", FeeDetails.class);
		ViewGroup ownDues = (ViewGroup) own.findViewById(R.id.due_listView);
		assertEquals("7000", ((TextView) ownDues.getChildAt(0).findViewById(R.id.text_amount)).getText().toString());
	}

	/** J40: a cheque payment needs the account, bank, cheque number and date, and is recorded as such. */
	@Test
	public void j40_chequePayment() {
		FeeModule fees = openFees();
		search(fees, "ADM1004");
		assertEquals("Library Fee:500", head(fees, 0));
		amount(fees, 0).setText("200");
		click(fees, R.id.button_pay);
		Intent pay = nextStarted(fees);
		FeePayment payment = open(FeePayment.class, pay);
		// The cheque option is chosen before the first submit, so that the required-fields check
		// is made on an empty cheque form.
		payment.findViewById(R.id.radio1_cheque).performClick();
		idle();
		click(payment, R.id.btn_paymethod);
		assertEquals("Please Enter Required Fields", ShadowToast.getTextOfLatestToast());
		// The account is picked from a list, while the bank is typed in.
		choose(payment, R.id.et_Account, "Canara Bank");
		type(payment, R.id.et_Banks, "Canara Bank");
		type(payment, R.id.et_ChequeNo, "445566");
		// Touching the date field opens a DatePickerDialog. Its positive button fills the field
		// with the date the picker starts on.
		touch(payment.findViewById(R.id.et_ChequeDate));
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String strReceipt = confirm(fees, pay, payment);
		// The receipt number is the text after the "Receipt Number - " prefix, and it is the key
		// for the receipts table.
		JSONObject receipt = m_campus.data().first("receipts", "ReceiptNo", strReceipt.substring("Receipt Number - ".length()));
		assertEquals("Cheque", receipt.optString("ModeOfPayment"));
		// The remarks begin with the cheque number, so the number is kept with the payment.
		assertTrue(receipt.optString("Remarks"), receipt.optString("Remarks").startsWith("Cheque No:445566"));
		// The stored account joins the chosen account's number and name with a hyphen.
		assertEquals("1234500001-Canara Bank", receipt.optString("AccNo"));
	}

	/** J41: the dues of a class section, with paying for a listed student. */
	@Test
	public void j41_classWiseDues() {
		FeeModule fees = openFees();
		// This switches the screen to its class-wise dues view, where a class and a section are
		// chosen.
		click(fees, R.id.ll_due);
		choose(fees, R.id.tv_fee_class, "Class 6");
		choose(fees, R.id.tv_fee_section, "A");
		ListView students = (ListView) fees.findViewById(R.id.listview_fee);
		// Exactly one student in that class and section must have dues.
		assertEquals(1, students.getAdapter().getCount());
		View meena = students.getAdapter().getView(0, null, students);
		assertEquals("meena kumar", ((TextView) meena.findViewById(R.id.tv_studName)).getText().toString());
		// Clicking the student loads that student's dues into the same list that a search fills,
		// so head() works on it.
		students.performItemClick(meena, 0, 0);
		idle();
		assertTrue(head(fees, 0).startsWith("Tuition Fee:"));
	}
}
