/*
 * Hosts four tab screens (OrderActivity, LocationActivity, AccountActivity and MsgListActivity)
 * inside one LinearLayout, using the LocalActivityManager of ActivityGroup. onCreate picks the
 * first screen from the launching intent's "PAGE" extra and checks the matching radio button. The
 * radio group's listener then swaps the container content each time the checked tab changes. Both
 * paths start the child activities under the same ids ("PAGE_0", "PAGE_1", "PAGE_2", "PAGE_4"), so
 * one tab always maps to one manager entry.
 */
package com.selrerex.daijia.driver.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrerex.daijia.driver.R;
import com.infinite.network.sender.ValidateUtil;

public class HomeActivity extends ActivityGroup {

	// LinearLayout容器，装载每一个子Activity的视图
	private LinearLayout container;
	// 单选按钮组，控制哪一个被选中
	private RadioGroup group;
	/**
	 * Owned by this ActivityGroup; it starts the tab activities and hands back their windows so
	 * their decor views can be embedded.
	 */
	private LocalActivityManager manager;
	/**
	 * Holds the id of the last tab chosen in the listener, and is passed as the manager's activity
	 * id. Example: checking main_tab_price sets it to "PAGE_4".
	 */
	private String page = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);

		container = (LinearLayout) findViewById(R.id.container);
		group = (RadioGroup) findViewById(R.id.group);
		// Clears any views the layout put in the container, so only a child activity's decor view
		// is shown.
		container.removeAllViews();
		/* 取得 LocalActivityManager 对象 */
		manager = getLocalActivityManager();
		/* 开启启动的 Activity */
		if(!ValidateUtil.isNull(getIntent())){
			// Chooses the first page from the "PAGE" extra. Any value other than PAGE_0, PAGE_1,
			// PAGE_2 or PAGE_4, or none, leaves the container empty and no tab checked.
			if ("PAGE_0".equals(getIntent().getStringExtra("PAGE"))) {
				container.addView(manager.startActivity(
						"PAGE_0",
						new Intent(HomeActivity.this, OrderActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				((RadioButton) findViewById(R.id.main_tab_qchauffeur))
						.setChecked(true);
			}else if("PAGE_1".equals(getIntent().getStringExtra("PAGE"))){
				container.addView(manager.startActivity(
						"PAGE_1",
						new Intent(HomeActivity.this, LocationActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				((RadioButton) findViewById(R.id.main_tab_recommend))
						.setChecked(true);
			}else if("PAGE_2".equals(getIntent().getStringExtra("PAGE"))){
				container.addView(manager.startActivity(
						"PAGE_2",
						new Intent(HomeActivity.this, AccountActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				((RadioButton) findViewById(R.id.main_tab_mchauffeur))
						.setChecked(true);
			}else if("PAGE_4".equals(getIntent().getStringExtra("PAGE"))){
				container.addView(manager.startActivity(
						"PAGE_4",
						new Intent(HomeActivity.this, MsgListActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				((RadioButton) findViewById(R.id.main_tab_price))
						.setChecked(true);
			}
		}
		
		
		// The listener is registered only after the initial setChecked call above. Because of that
		// order, the first page is started once, not a second time through this callback.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Class<?> cls = null;
				switch (checkedId) {
				case R.id.main_tab_qchauffeur:
					cls = OrderActivity.class;
					page = "PAGE_0";
					break;
				case R.id.main_tab_recommend:
					cls = LocationActivity.class;
					page = "PAGE_1";
					break;
				case R.id.main_tab_mchauffeur:
					cls = AccountActivity.class;
					page = "PAGE_2";
					break;
				case R.id.main_tab_price:
					cls = MsgListActivity.class;
					page = "PAGE_4";
					break;
				}
				/* 移除其他的View */
				container.removeAllViews();
				/* 启动Activity，返回值为Window */
				Window subActivity = manager.startActivity(
						page,
						new Intent(HomeActivity.this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				/* 将Activity的Window所关联的视图添加到LinearLayout中 */
				container.addView(subActivity.getDecorView());

			}
		});

	}
}
