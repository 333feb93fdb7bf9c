/*
 * Exercises the message tab against the server's message list. titles() reads each data row's
 * tv_push text by inflating rows past the header views. openRow() clicks a row, asserts that
 * MsgDetailActivity was started and builds that screen from the intent. pull() sends a synthetic
 * downward drag that triggers the refresh. Loads and refreshes answer asynchronously, so the tests
 * wait on the title count; btn_oldmsg switches to the history list.
 */
package com.selrerex.daijia.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The message tab: new messages (pull to refresh), history (check, delete, clear), and a message's detail. */
@RunWith(RobolectricTestRunner.class)
public class MsgListActivityTest extends ServerTestBase {

	/**
	 * Every call logs driver1 in and builds a new screen.
	 */
	MsgListActivity open() {
		loggedIn("driver1");
		return Robolectric.buildActivity(MsgListActivity.class).setup().get();
	}

	/** the titles the list's rows show (the pull-to-refresh header is no row) */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// The header sits at the adapter's first positions. With one header and three messages,
		// getCount() is 4 and i runs from 1 to 3. The null check gives an empty list before an
		// adapter is set.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount(); i++)
			titles.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_push)).getText().toString());
		return titles;
	}

	/** taps row i (counted from the first row) and opens the detail screen the list starts */
	static MsgDetailActivity openRow(MsgListActivity screen, ListView list, int i) {
		// Row 0 is position 1 when the list has one header.
		int position = list.getHeaderViewsCount() + i;
		// performItemClick calls the list's item click listener directly, without touch events.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MsgDetailActivity.class.getName(), next.getComponent().getClassName());
		// The history checks below count on this detail being shown to move the message out of the
		// new list.
		return Robolectric.buildActivity(MsgDetailActivity.class, next).setup().get();
	}

	/** drags the list down far enough to refresh it */
	static void pull(ListView list) {
		// All four events share down time t, with event times rising by 50 ms. The finger goes
		// down at y=10, moves to 300 and then 900, and lifts at 900: an 890-pixel drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	static String text(MsgDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void newMessagesShowAPullFetchesTheNextAndARowOpensItsDetail() {
		MsgListActivity screen = open();
		ListView list = screen.findViewById(R.id.new_push_list);
		// The data holds three messages to start with.
		waitUntil(() -> titles(list).size() == 3);
		assertEquals(List.of("安全驾驶提醒", "夜间计价调整", "系统升级通知"), titles(list));
		assertEquals(View.GONE, screen.findViewById(R.id.no_message).getVisibility());

		// The added message reuses a title that is already in the list.
		server.addMessage("系统升级通知", "今晚零点至两点系统升级，暂停接单。");
		pull(list);
		waitUntil(() -> titles(list).size() == 4);
		// The refreshed message comes first, above the three older ones.
		assertEquals("系统升级通知", titles(list).get(0));

		MsgDetailActivity detail = openRow(screen, list, 0);
		assertEquals("系统升级通知", text(detail, R.id.title));
		assertEquals("今晚零点至两点系统升级，暂停接单。", text(detail, R.id.tv_content));
		// the new message with an old title was saved as its own row, so reading it puts it in history
		screen.findViewById(R.id.btn_oldmsg).performClick();
		assertEquals(List.of("系统升级通知"), titles(screen.findViewById(R.id.old_push_list)));
	}

	@Test
	public void readMessagesGoToHistoryWhereCheckedRowsAreDeletedAndAllCleared() {
		MsgListActivity screen = open();
		ListView list = screen.findViewById(R.id.new_push_list);
		waitUntil(() -> titles(list).size() == 3);
		// Reading rows 0 and 1 marks those two messages as read.
		openRow(screen, list, 0);
		openRow(screen, list, 1);

		screen.findViewById(R.id.btn_oldmsg).performClick();
		ListView history = screen.findViewById(R.id.old_push_list);
		assertEquals(List.of("安全驾驶提醒", "夜间计价调整"), titles(history));
		// getView with a null view builds a fresh row, so the check must land in state outside
		// that view for the delete to see it.
		history.getAdapter().getView(0, null, history).findViewById(R.id.more_check).performClick();
		View second = history.getAdapter().getView(1, null, history).findViewById(R.id.more_check);
		second.performClick();
		second.performClick(); // checked, then unchecked: it stays
		// Only the still-checked first history row is removed.
		screen.findViewById(R.id.btn_delete).performClick();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("夜间计价调整"), titles(history));
		// The remaining history row still opens its detail.
		assertEquals("夜间计价调整", text(openRow(screen, history, 0), R.id.title));

		screen.findViewById(R.id.btn_clear).performClick();
		// Clearing asks first, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> titles(history).isEmpty());
		// An empty history shows its own text in the shared no_message view.
		assertEquals("暂无历史消息", ((TextView) screen.findViewById(R.id.no_message)).getText().toString());
	}

	@Test
	public void noMessagesShowsTheNoMessageText() {
		// The server is emptied before the screen's first load.
		server.state().messages.clear();
		MsgListActivity screen = open();
		TextView none = screen.findViewById(R.id.no_message);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("暂无系统消息...", none.getText().toString());
		ListView list = screen.findViewById(R.id.new_push_list);
		// No data rows, only the pull header.
		assertEquals(List.of(), titles(list));

		server.addMessage("重庆片区夜间调度", "江北区22点后订单优先派单。");
		pull(list);
		waitUntil(() -> titles(list).size() == 1);
		assertEquals("重庆片区夜间调度", titles(list).get(0));
		assertEquals(View.GONE, none.getVisibility());
		screen.finish();
		// A new screen still lists the message as new, since it was never opened.
		assertEquals(List.of("重庆片区夜间调度"), titles(open().findViewById(R.id.new_push_list)));
	}
}
