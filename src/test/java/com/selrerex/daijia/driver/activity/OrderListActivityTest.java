/*
 * Tests the finished-order list: paging with the show-more button, the detail a row opens, a row's
 * invoice and picture-upload buttons, and the empty view. moreFinishedOrders() writes orders
 * straight into the server state under its lock. rows() unwraps the list's header-view adapter so
 * that indices count data rows only, and row() inflates one row for text checks. Uploads are fed
 * through Robolectric's content resolver and activity results, then read back from the server's
 * upload record.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.server.DriverState.Order;
import com.selrerex.daijia.driver.server.DriverState.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends ServerTestBase {

	/** n more finished orders of driver1, on 1 to n November (newer than the data's two) */
	private void moreFinishedOrders(int n) {
		// Holds the server's monitor while writing its state, so the insertion does not interleave
		// with requests it is answering.
		synchronized (server) {
			for (int i = 1; i <= n; i++) {
				Order o = new Order();
				// The id is "10" followed by i, so i=11 gives "1011". The number pads i to two
				// digits.
				o.number = String.format("201511%02d000100", i); o.id = "10" + i; o.status = "5"; o.driverId = "1001";
				o.customerPhone = "13900000003"; o.userName = "陈先生"; o.companyId = "1";
				o.startAddress = "起点" + i; o.endAddress = "终点" + i;
				o.startDate = String.format("2015-11-%02d 09:30:00", i); o.endDate = String.format("2015-11-%02d 10:00:00", i);
				// The price is 40 + i, so i=11 gives "51.00", the top row checked below, and i=1
				// gives "41.00".
				o.money = o.orderPrice = (40 + i) + ".00"; o.mileage = "12.5"; o.waitTime = "25"; o.waitPrice = "12.00";
				server.state().orders.add(o);
			}
		}
	}

	private OrderListActivity open(String driver) {
		loggedIn(driver);
		OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// The progress dialog closes once the first page has arrived.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static ListAdapter rows(Activity a) {
		// The cast requires the list to carry header or footer views; otherwise getAdapter() would
		// not be a HeaderViewListAdapter.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_orderlist)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity a, int i) {
		return rows(a).getView(i, null, (ListView) a.findViewById(R.id.lv_orderlist));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String latestMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void pagesThroughTheFinishedOrdersAndARowOpensItsDetail() {
		moreFinishedOrders(11);
		OrderListActivity a = open("driver1");
		// The first page holds 10 of the 13 orders (11 added plus the data's two), with order 11
		// on top.
		assertEquals(10, rows(a).getCount());
		assertEquals("￥51.00", text(row(a, 0), R.id.tv_orderprice));
		Button more = (Button) a.findViewById(R.id.btn_show_more);
		more.performClick();
		// The second page brings the remaining 3, appended after the first 10.
		waitUntil(() -> rows(a).getCount() == 13);
		assertEquals("￥41.00", text(row(a, 10), R.id.tv_orderprice));
		// Rows 11 and 12 are the data's two orders. Row 11 is the cancelled one, whose status text
		// is state_3.
		assertEquals(a.getString(R.string.state_3), text(row(a, 11), R.id.tv_orderstatus));
		assertEquals("终点1", text(row(a, 10), R.id.tv_endaddress));
		assertEquals("丰台区丽泽路16号", text(row(a, 12), R.id.tv_endaddress));
		more.performClick();
		// A third page finds nothing: a toast appears and the button is relabelled.
		waitUntil(() -> "没有更多数据咯!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("无更多数据", more.getText().toString());

		row(a, 0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
		// The detail is built from the started intent and shows the top row's order, i=11.
		assertEquals("20151111000100", text(d.getWindow().getDecorView(), R.id.tv_order_number));
		assertEquals(d.getString(R.string.state_2), text(d.getWindow().getDecorView(), R.id.tv_order_state));
		// The stored start date is reformatted for display, as the expected text shows.
		assertEquals("2015年11月11日 09:30:00", text(d.getWindow().getDecorView(), R.id.tv_stardate));
		assertEquals("现金", text(d.getWindow().getDecorView(), R.id.tv_order_paytype));
		// Money gets a currency sign; mileage and wait minutes get a unit suffix.
		assertEquals("￥51.00", text(d.getWindow().getDecorView(), R.id.tv_order_orderprice));
		assertEquals("￥12.00", text(d.getWindow().getDecorView(), R.id.tv_order_waitingprice));
		assertEquals("12.5公里", text(d.getWindow().getDecorView(), R.id.tv_order_mileage));
		assertEquals("25分钟", text(d.getWindow().getDecorView(), R.id.tv_order_usedtime));
		assertEquals("起点11", text(d.getWindow().getDecorView(), R.id.tv_order_startaddress));
		assertEquals("终点11", text(d.getWindow().getDecorView(), R.id.tv_order_endaddress));
	}

	@Test
	public void aRowOpensItsInvoiceAndUploadsAGalleryOrCameraPicture() throws Exception {
		// Set before open() so that the screen sees mounted storage from the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		OrderListActivity a = open("driver1");
		View finished = row(a, 1); // the data's finished order, below the newer cancelled one
		finished.findViewById(R.id.btn_invoice).performClick();
		Intent invoice = shadowOf(a).getNextStartedActivity();
		assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
		// Invoice extras carry the row's order number and the customer's id, name and phone.
		assertEquals("20151020000001", invoice.getStringExtra("orderNumber"));
		assertEquals("U3", invoice.getStringExtra("userId"));
		assertEquals("陈先生", invoice.getStringExtra("userName"));
		assertEquals("13900000003", invoice.getStringExtra("phoneNumber"));

		// A temporary file with five known bytes is registered as the content behind a media URI,
		// so the gallery result resolves to those bytes.
		File picture = File.createTempFile("picture", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
		finished.findViewById(R.id.btn_upload).performClick();
		// Item 1 of the chooser is the gallery; item 0, used below, is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The upload is sent asynchronously; the server's record shows when it arrives.
		waitUntil(() -> server.uploads().size() == 1);
		Upload u = server.uploads().get(0);
		assertEquals("20151020000001", u.orderNumber);
		// The driver name comes from the logged-in driver1.
		assertEquals("张师傅", u.driverName);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, u.bytes);
		waitUntil(() -> latestMessage().equals("上传成功,谢谢配合"));

		finished.findViewById(R.id.btn_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The capture result carries an 8x8 bitmap in the data extra, the form in which the camera
		// intent returns its picture.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitUntil(() -> server.uploads().size() == 2);
		// The second upload is recorded for the same order.
		assertEquals("20151020000001", server.uploads().get(1).orderNumber);
		waitUntil(() -> latestMessage().equals("上传成功,谢谢配合"));
	}

	@Test
	public void aDriverWithoutOrdersSeesTheNoDataView() {
		// driver2 has no orders, so the empty view replaces the list.
		OrderListActivity a = open("driver2");
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_datas_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lv_orderlist).getVisibility());
	}
}
