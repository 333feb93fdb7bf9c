/*
 * Lets a driver punch in. Tapping the image sends a `PunchCardUpClient` request with the driver id
 * and phone stored under "user_login". When a response arrives, `workStatus` "0" is saved,
 * `MainActivity` is opened and this screen finishes; an error shows its message in an alert.
 * Leaving through the top-left button or Back clears the activity stack and marks the user logged
 * out.
 */
package com.selrerex.daijia.driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.network.PunchCardUpClient;
import com.selrerex.daijia.driver.util.MyPost;
import com.selrerex.daijia.driver.util.StackConstants;
import com.eays.cn.ui.TopLayout;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.uitls.ProgressDialog;

public class PunchCardActivity extends Activity {

	private ImageView punch_card_up;
	private TopLayout top_layout;
	/**
	 * The "user_login" preferences supply the driver id and phone and receive the `isLogin` and
	 * `workStatus` values.
	 */
	private SharedPreferences userInfo;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.punch_card); 
        punch_card_up = (ImageView) findViewById(R.id.punch_card_up);
        top_layout = (TopLayout) findViewById(R.id.top_layout);
        userInfo = getSharedPreferences("user_login", Context.MODE_PRIVATE);
        punch_card_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				punchCardUp();
			}
		});
        top_layout.setLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stacked activities and then stores `isLogin` false before finishing.
				StackConstants.clearAll();
				userInfo.edit().putBoolean("isLogin", false).commit();
	    		finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back runs the same logout steps as the top-left button, with the default finish
		// happening first.
		userInfo.edit().putBoolean("isLogin", false).commit();
		StackConstants.clearAll();
	}
	
	private void punchCardUp(){
		// A new progress dialog is created for each tap and kept in the field for the callbacks to
		// dismiss.
		dialog = ProgressDialog.showDialog(this);
		dialog.show();
		// Missing preference values are sent as empty strings.
		PunchCardUpClient request = new PunchCardUpClient(userInfo.getString("driverId", ""),
				userInfo.getString("driver_phone", ""), "0", "0", "");
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			
			@Override
			public void onReceived(
					BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					
					@Override
					public void run() {
						// Dismisses only a dialog that still exists and is showing.
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						// Runs for any received response; the result is not inspected before the
						// work status is saved and the main screen opens.
						userInfo.edit().putString("workStatus", "0").commit();
						Intent intent = new Intent(getApplication(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			
			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// The error alert is shown before the progress dialog is dismissed.
						showAlertDialog(e.getMessage());
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}
				});
				
			}
		});
	}
	/**
	 * 弹出提示框
	 */
	public boolean showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", null);
		builder.create().show();
		// Always returns false after showing the alert.
		return false;
	}
}
