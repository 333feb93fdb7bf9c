/*
 * Submits the invoice form for driver1's finished order NO, opened with the customer's name, id
 * and phone as extras in the way the finish screen passes them. One test fills in the title and
 * address and checks the invoice the server stored. The other empties the fields one at a time and
 * expects each refusal message; the title is left for the server to check.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.server.DriverState.Invoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest extends ServerTestBase {
	/** driver1's finished order in the server's data, for customer U3 */
	static final String NO = "20151020000001";

	private InvoiceActivity open() {
		loggedIn("driver1");
		// The userName and phoneNumber extras pre-fill the user and phone fields, so only the
		// title and address need typing for a full form.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity.class)
				.putExtra("userName", "陈先生").putExtra("userId", "U3")
				.putExtra("orderNumber", NO).putExtra("phoneNumber", "13900000003");
		return Robolectric.buildActivity(InvoiceActivity.class, intent).setup().get();
	}

	private static void type(InvoiceActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String latestMessage() {
		// Reads the latest dialog's message without a null check, so it is only called after a
		// dialog has been shown.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void submitsTheInvoiceForTheOrder() {
		InvoiceActivity a = open();
		assertEquals("陈先生", ((EditText) a.findViewById(R.id.invoice_user)).getText().toString());
		type(a, R.id.invoice_title, "北京某科技有限公司");
		type(a, R.id.invoice_address, "朝阳区建国路1号");
		a.findViewById(R.id.btn_submit).performClick();
		// The screen closes once the server accepts the submission, so waiting on isFinishing
		// means the invoice is stored.
		waitUntil(a::isFinishing);
		Invoice i = server.invoices().get(0);
		assertEquals(NO, i.orderNumber);
		assertEquals("U3", i.userId);
		assertEquals("北京某科技有限公司", i.title);
		assertEquals("朝阳区建国路1号", i.address);
		assertEquals("陈先生", i.userName);
		assertEquals("13900000003", i.phoneNumber);
	}

	@Test
	public void eachEmptyFieldIsRefused() {
		InvoiceActivity a = open();
		type(a, R.id.invoice_title, "北京某科技有限公司");
		type(a, R.id.invoice_user, "");
		// The fields are checked in the order user, phone, address. Each refusal shows that
		// field's hint as the dialog message at once, without waiting on the server.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(a.getString(R.string.invoice_user_hint), latestMessage());
		type(a, R.id.invoice_user, "陈先生");
		type(a, R.id.invoice_phone, "");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(a.getString(R.string.invoice_phone_hint), latestMessage());
		type(a, R.id.invoice_phone, "13900000003");
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(a.getString(R.string.invoice_address_hint), latestMessage());
		// the title is the server's to check: it refuses, the screen stays with what was typed
		type(a, R.id.invoice_address, "朝阳区建国路1号");
		type(a, R.id.invoice_title, "");
		a.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> latestMessage().equals("发票信息不完整"));
		assertFalse(a.isFinishing());
		assertTrue(server.invoices().isEmpty());
	}
}
