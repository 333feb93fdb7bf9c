/*
 * Checks RobOrderSuccessActivity, the screen a driver sees after taking an order, against the test
 * server. The helper open has the server assign the order to driver ID 1001 through the RobOrder2
 * call, logs in driver1 and builds the activity without extras, so the screen must fetch the
 * current order itself. Tests then read its text views, click its buttons, accept confirmation
 * dialogs and check the started intents and the server's order and upload records. Server-side
 * changes are made before open, because the screen reads the order when it is created or resumed.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.server.DriverState.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RobOrderSuccessActivityTest extends ServerTestBase {

	/** driver1 has taken the order; the screen opens without extras and loads it */
	private RobOrderSuccessActivity open(String number) {
		server.call("RobOrder2", Map.of("OrderNumber", number, "DriverID", "1001"));
		loggedIn("driver1");
		RobOrderSuccessActivity screen = Robolectric.buildActivity(RobOrderSuccessActivity.class).setup().get();
		// Waits for either outcome of the load: the order panel shown, or the screen having
		// already started another activity, as it does for orders that were reached or are in
		// service.
		waitUntil(() -> screen.findViewById(R.id.layout_center).getVisibility() == View.VISIBLE
				|| shadowOf(screen).peekNextStartedActivity() != null);
		return screen;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the latest dialog's message and accepts it, then drains the main looper so the work
	 * the click posted, such as starting an intent or sending a request, has run before the caller
	 * asserts.
	 */
	private static AlertDialog confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void showsTheCurrentOrderAndCallsTheCustomer() {
		RobOrderSuccessActivity screen = open("20151024000011");
		assertEquals("20151024000011", text(screen, R.id.order_number));
		assertEquals("东城区王府井大街1号", text(screen, R.id.start_address));
		assertEquals("王女士", text(screen, R.id.user_name));
		assertEquals("已接单", text(screen, R.id.order_status));
		assertEquals("城东代驾服务公司", text(screen, R.id.company_name));
		assertEquals("客户在门口等候", text(screen, R.id.order_remark));
		screen.findViewById(R.id.btn_call).performClick();
		confirm("是否拨打用户电话？");
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void cancelAfterConfirmation() {
		RobOrderSuccessActivity screen = open("20151024000011");
		screen.findViewById(R.id.btn_cancelorder).performClick();
		confirm("是否取消订单？");
		// The cancel reply arrives asynchronously; the status text changing shows it has come
		// back, after which the arrival button must be disabled and the server order at status
		// "6".
		waitUntil(() -> "订单取消申请中".equals(text(screen, R.id.order_status)));
		assertFalse(screen.findViewById(R.id.btn_reach).isEnabled());
		assertEquals("6", server.order("20151024000011").status);
	}

	@Test
	public void aCancelConfirmedAfterTheReloadFoundNoOrderDoesNothing() {
		server.call("RobOrder2", Map.of("OrderNumber", "20151024000011", "DriverID", "1001"));
		loggedIn("driver1");
		ActivityController<RobOrderSuccessActivity> controller = Robolectric.buildActivity(RobOrderSuccessActivity.class).setup();
		RobOrderSuccessActivity screen = controller.get();
		waitUntil(() -> screen.findViewById(R.id.layout_center).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.btn_cancelorder).performClick();
		// The dialog is held before the reload so its button can still be pressed after the screen
		// has learned the order is gone.
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// the driver leaves the app with the question open; the customer cancels meanwhile
		server.cancelOrder("20151024000011");
		// Pausing and resuming makes the screen fetch the order again, which now finds none and
		// shows the empty view.
		controller.pause().resume();
		waitUntil(() -> screen.findViewById(R.id.no_datas).getVisibility() == View.VISIBLE);
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the stale question must leave the screen open, since there is no order left to
		// cancel.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void reachGoesOnToTheMeterWithTheOrder() {
		RobOrderSuccessActivity screen = open("20151024000011");
		screen.findViewById(R.id.btn_reach).performClick();
		confirm("您确定已经到达？");
		Intent meter = shadowOf(screen).getNextStartedActivity();
		assertEquals(FinishOrderByServiceActivity.class.getName(), meter.getComponent().getClassName());
		// The meter receives the whole order object under the extra named OrderNumber, not just
		// the number string.
		assertEquals("20151024000011", ((OrderEntity) meter.getSerializableExtra("OrderNumber")).getOrderNumber());
	}

	@Test
	public void theTaskPhotoReachesTheServer() {
		// Set before the screen opens so the photo step finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RobOrderSuccessActivity screen = open("20151024000012");
		assertEquals("该订单需上传照片,否则无法结算", text(screen, R.id.order_upload));
		screen.findViewById(R.id.btn_upload).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Delivers the camera result as a 4 by 4 bitmap in the "data" extra, the thumbnail form
		// ACTION_IMAGE_CAPTURE returns when no output file is given; the screen then sends it to
		// the server.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitUntil(() -> !server.uploads().isEmpty());
		Upload upload = server.uploads().get(0);
		assertEquals("20151024000012", upload.orderNumber);
		assertEquals("张师傅", upload.driverName);
		assertTrue(upload.bytes.length > 0);
		// The upload landing and the success dialog appearing are separate steps, so this waits
		// for that exact message rather than any dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "上传成功,谢谢配合".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// its OK goes on to the arrival, which no longer asks for the photo
		confirm("上传成功,谢谢配合");
		confirm("您确定已经到达？");
		assertEquals(FinishOrderByServiceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statusesTheCodeHandlesLeadWhereItSays() {
		// The order is taken and marked reached on the server before any screen opens, so on open
		// the screen skips its own panel.
		server.call("RobOrder2", Map.of("OrderNumber", "20151024000011", "DriverID", "1001"));
		server.call("driverReach", Map.of("OrderNumber", "20151024000011"));
		RobOrderSuccessActivity reached = open("20151024000011");
		Intent meter = shadowOf(reached).getNextStartedActivity();
		assertEquals(FinishOrderByServiceActivity.class.getName(), meter.getComponent().getClassName());
		// For a reached order the screen forwards status "4" under the extra Orderstatus and
		// finishes itself.
		assertEquals("4", meter.getStringExtra("Orderstatus"));
		assertTrue(reached.isFinishing());

		// Starting the order moves it on to in service; a fresh screen must again hand over to the
		// meter and finish.
		server.call("startOrder", Map.of("OrderNumber", "20151024000011"));
		RobOrderSuccessActivity inService = open("20151024000011");
		assertEquals(FinishOrderByServiceActivity.class.getName(),
				shadowOf(inService).getNextStartedActivity().getComponent().getClassName());
		assertTrue(inService.isFinishing());
	}
}
