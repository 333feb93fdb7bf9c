/*
 * Tracks a pull gesture at the top of the list and shows it through a header whose top padding
 * starts at minus its own height (hidden) and grows as the finger moves. onTouchEvent turns finger
 * travel into an offset and a state. changeState updates the header's text and spinner, and for
 * DONE and REFRESHING also its padding. The OnRefreshListener and onRefreshComplete() bracket a
 * refresh, and every touch still reaches the ListView, so normal scrolling keeps working.
 */
package com.eays.cn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a refresh header above its first row. Pulling the top of the list down far
 * enough and letting go calls the OnRefreshListener; the header then shows that it is refreshing
 * until onRefreshComplete() is called. The header is not clickable and shifts row positions by
 * one, so item ids (the adapter's) are the way to find the row's data.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * DONE hides the header; PULL and RELEASE follow the finger; REFRESHING pins the header fully
	 * shown and ignores further pulls until onRefreshComplete().
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves by a third of the finger's travel. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in init; it is also the pull distance (after
	 * RATIO) that arms a refresh.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True while a gesture that began at, or reached, the top of the list is being tracked; startY
	 * is where that gesture was picked up.
	 */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		headView.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(padding, padding, padding, padding);
		tipsTextview = new TextView(context);
		tipsTextview.setText("下拉刷新");
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setVisibility(View.GONE);
		texts.addView(tipsTextview);
		texts.addView(lastUpdatedTextView);
		headView.addView(texts, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Measuring with no constraint gives the header's natural height before layout, which the
		// negative padding needs in order to hide it exactly.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the header again and notes the time; called when a refresh has ended, whatever its
	 * outcome.
	 */
	public void onRefreshComplete() {
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();
			// A scroll that reaches the top mid-gesture starts the pull from that point, not from
			// where the finger first went down.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// E.g. with a 60-pixel header, 150 pixels of travel gives offset 50: pull state,
				// padding -10. 180 pixels gives 60: release state, padding 0. More travel
				// stretches the header further down.
				int offset = (tempY - startY) / RATIO;
				if (offset > 0) {
					changeState(offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				} else if (state != DONE) {
					changeState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real lift in the release state, with a listener set, starts a refresh; a
			// cancelled gesture or a short pull just hides the header.
			if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP
					&& refreshListener != null) {
				changeState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				changeState(DONE);
			}
			isRecored = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}
}
