/*
 * Drives the driver login screen. On creation it shows a progress dialog and asks the server
 * whether a newer client exists, and it tries auto-login from saved preferences only after that
 * check resolves. The version result leads to one of three paths: a forced upgrade dialog, an
 * optional upgrade dialog that can be silenced per version, or straight to auto-login. Login,
 * download and install share the single updateDialog field and the "user_login" preferences, and
 * network callbacks route their UI work through MyPost.post. A downloaded package is installed
 * only if its package name and signing certificates match the running app.
 */
package com.selrerex.daijia.driver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.entity.DriverLoginEntity;
import com.selrerex.daijia.driver.entity.VersionUpdateEntity;
import com.selrerex.daijia.driver.location.YingyanSDK;
import com.selrerex.daijia.driver.network.DriverLoginClient;
import com.selrerex.daijia.driver.network.PhoneVersionClient;
import com.selrerex.daijia.driver.util.DownloadUtil;
import com.selrerex.daijia.driver.util.MyPost;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.ProgressDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String REMEMBER = "remember";
	private static final String AUTO = "auto";
	private static final String USER_PASS = "userPass";
	/**
	 * Preferences file "user_login" used by every step: it holds the remember flag, the saved name
	 * and password, and the driver fields written after a successful login.
	 */
	private SharedPreferences userInfo;
	private CheckBox rember_pass;
	private Button btn_login;
	private Button btn_exit;
	private EditText user_name;
	private EditText user_pass;
	private ProgressDialog updateDialog;
	/**
	 * Installed version code, filled by update() and sent with every login request; it stays 0 if
	 * the package lookup fails.
	 */
	private int versionCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		init();
		// The dialog must exist before update() runs, because update() shows it immediately.
		updateDialog = ProgressDialog.createDialog(this);
		update();
		btn_exit.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	private void init() {
		user_name = (EditText) findViewById(R.id.user_name);
		user_pass = (EditText) findViewById(R.id.user_pass);
		rember_pass = (CheckBox) findViewById(R.id.rember_pass);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		userInfo = getSharedPreferences("user_login", MODE_PRIVATE);
		String name = userInfo.getString("loginName", "");
		user_name.setText(name);
		// The saved password is restored only when the remember flag is set; otherwise the field
		// stays empty and the box unchecked.
		boolean remember = userInfo.getBoolean(REMEMBER, false);
		if (remember) {
			String password = userInfo.getString(USER_PASS, "");
			user_pass.setText(password);
			rember_pass.setChecked(true);
		} else {
			rember_pass.setChecked(false);
		}
		// Toggling the box saves the flag at once, so the choice persists even if the user never
		// logs in.
		rember_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					userInfo.edit().putBoolean(REMEMBER, true).commit();
				} else {
					userInfo.edit().putBoolean(REMEMBER, false).commit();
				}
			}
		});
	}

	/**
	 * 检查是否需要更新客户端
	 */
	public void update() {
		updateDialog.setMessage("正在检测新版本...");
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
		
		// If the lookup fails, versionCode keeps its previous value (0 on first run) and the
		// version check still proceeds.
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		PhoneVersionClient request = new PhoneVersionClient(versionCode + "",
				"android", "");
		Sender sender = new Sender();
		sender.send(request, new RequestListener<VersionUpdateEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<VersionUpdateEntity> result,
					IRequest<?> message) {
				// Any response message other than the exact latest-version text is treated as an
				// upgrade offer.
				if(!result.getRespMessage().equals("最新客户端版本,不需升级")){
					final VersionUpdateEntity entity = result.getRespSingResult();
					final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
					builder.setTitle("发现新版本，是否升级？");
					builder.setMessage(entity.getNote());
					builder.setCancelable(false);
					// An upgrade value equal to UPGRADE_ONE makes the upgrade mandatory: the only
					// choices are downloading or closing the screen, and auto-login never runs on
					// this path.
					if(!ValidateUtil.isNull(entity.getUpgrade())&&entity.getUpgrade().equals(VersionUpdateEntity.UPGRADE_ONE)){
						builder.setPositiveButton("立即升级",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										download(entity.getClientUrl());
									}
								});
						builder.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
						// The builder is filled here but shown inside the posted runnable,
						// together with dismissing the progress dialog.
						MyPost.post(new Runnable() {
							public void run() {
								updateDialog.dismiss();
								builder.create().show();
							}
						});
					}else{
						MyPost.post(new Runnable() {
							public void run() {
								updateDialog.dismiss();
								// The updateVersion preferences hold a boolean keyed by the
								// offered version code. Once the user ticks the box for a version,
								// its optional dialog is skipped and auto-login runs directly. For
								// example, ticking it for "12" stores 12=true, and a later offer
								// of "13" shows the dialog again.
								final SharedPreferences sp = getSharedPreferences("updateVersion", MODE_PRIVATE);
								if(!sp.getBoolean(entity.getVersionCode(),false)){
									View view = View.inflate(LoginActivity.this, R.layout.update_dialog, null);
									TextView tv = (TextView) view.findViewById(R.id.updateMessage);
									CheckBox cb = (CheckBox) view.findViewById(R.id.isUpdate);
									tv.setText(entity.getNote());
									cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											if(isChecked){
												// Unticking resets the key, so only the box's last
												// state before the dialog closes is kept.
												sp.edit().putBoolean(entity.getVersionCode(),true).commit();
											}else{
												sp.edit().putBoolean(entity.getVersionCode(),false).commit();
											}
										}
									});
									new AlertDialog.Builder(new ContextThemeWrapper(LoginActivity.this, R.style.UpdateDialog))
											.setTitle("发现新版本，是否升级？")
											.setView(view)
											.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													download(entity.getClientUrl());
												}
											}).setNegativeButton("暂不升级",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													autoLogin();
												}
											}).create().show();
								}else{
									autoLogin();
								}
							}
						});
					}
				}else{
					MyPost.post(new Runnable() {
						public void run() {
							updateDialog.dismiss();
							// On the up-to-date path, the response's method field is stored under
							// "phone" before auto-login.
							userInfo.edit().putString("phone", result.getMethod()).commit();
							autoLogin();
						}
					});
				}
			}
			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						// The latest-version text can also arrive as an error. In that case it is
						// treated like success and auto-login proceeds; any other message is shown
						// and the user stays on the screen.
						if ("最新客户端版本,不需升级".equals(e.getMessage())) {
							autoLogin();
						}else{
							showToast(e.getMessage());
						}
						updateDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 尝试自动登录
	 */
	private void autoLogin() {
		// Auto-login runs only when the AUTO flag is set. It reuses the stored name and password,
		// and the password is empty unless remember was on at the last login.
		boolean auto = userInfo.getBoolean(AUTO, false);
		if (auto) {
			String name = userInfo.getString("loginName", "");
			String password = userInfo.getString(USER_PASS, "");
			login(name, password);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String name = user_name.getText().toString();
			String pass = user_pass.getText().toString();
			if (ValidateUtil.isNull(name)) {
				showToast(getResources().getString(R.string.user_name_hint));
			} else if (ValidateUtil.isNull(pass)) {
				showToast(getResources().getString(R.string.user_pass_hint));
			} else {
				// The remember flag is saved before the request, so it matches the box even if
				// login fails.
				userInfo.edit().putBoolean(REMEMBER, rember_pass.isChecked()).commit();
				login(name, pass);
			}
			break;
		case R.id.btn_exit:
			// The exit button does not close the screen; it passes a fixed identifier to
			// YingyanSDK.uploadFile and only logs any exception.
			YingyanSDK sdk=new YingyanSDK();
			try {
				sdk.uploadFile(LoginActivity.this, "20151024000011");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void login(String name, String pass) {
		// Reuses the shared progress dialog; both callbacks dismiss it before doing anything else.
		updateDialog.setMessage("登录中...");
		updateDialog.show();
		DriverLoginClient request = new DriverLoginClient(name, pass,
				versionCode, "");
		Sender sender = new Sender();
		sender.send(request, new RequestListener<DriverLoginEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<DriverLoginEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						updateDialog.dismiss();
						showToast("登录成功！");
						DriverLoginEntity entity = result.getRespSingResult();
						userInfo.edit().putString("Status", "1").commit();
						userInfo.edit().putString("driver_phone",entity.getPhoneNumber()).commit();
						userInfo.edit().putString("loginName",entity.getLoginName()).commit();
						userInfo.edit().putString("userName",entity.getName()).commit();
						// The stored password is taken from the field, not from the pass argument,
						// and is cleared when the box is unchecked. On auto-login the field holds
						// the restored password only if remember was on.
						userInfo.edit().putString("userPass",rember_pass.isChecked() ? user_pass.getText().toString() : "").commit();
						userInfo.edit().putString("driverId", entity.getDriverID()).commit();
						userInfo.edit().putString("City", entity.getIsOnline()).commit();
						userInfo.edit().putBoolean("isLogin", true).commit();
						userInfo.edit().putString("addressId", entity.getCity()).commit();
						userInfo.edit().putString("AccountNumber", entity.getAccountNumber()).commit();
						userInfo.edit().putString("PayTypeName",entity.getPayTypeName()).commit();
						// getCurCount decides the next screen: exactly "1" opens
						// PunchCardActivity, while any other value, including one
						// ValidateUtil.isNull rejects, opens MainActivity. Either way this screen
						// finishes.
						saveWorkStatus(result.getCurCount());
						Intent intent;
						if (!ValidateUtil.isNull(result.getCurCount()) && result.getCurCount().equals("1")) {
							intent = new Intent(LoginActivity.this,PunchCardActivity.class);
							startActivity(intent);
						} else {
							intent = new Intent(LoginActivity.this,MainActivity.class);
							startActivity(intent);
						}
						finish();
					}
				});
			}

			@Override
			public void onError(final Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					public void run() {
						updateDialog.dismiss();
						// An error message containing "998" is treated as a forced-upgrade signal,
						// and the message with every "998" removed becomes the download path. For
						// example, "998" followed by a path leaves just the path. Any other
						// message, or one isNull rejects, is shown as a toast.
						if(ValidateUtil.isNull(e.getMessage())||!e.getMessage().contains("998")){
							showToast(e.getMessage());
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setTitle("温馨提示");
							builder.setMessage("司机端已升级，老版本已无法正常使用，请升级!");
							builder.setPositiveButton("确定升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									download(e.getMessage().replace("998",""));
								}
							});
							builder.setNegativeButton("退出",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									finish();
								}
							});
							builder.create().show();
						}
					}
				});
			}
		});
	}

	private void download(final String path) {
		// Replaces the shared dialog with a download-specific one; any later login or update call
		// would reuse this instance.
		updateDialog = ProgressDialog.createDialog(this, "正在下载安装文件");
		updateDialog.show();
		new DownloadUtil().download(path, new DownloadUtil.DownloadListener() {
			@Override
			public void success(final File file) {
				MyPost.post(new Runnable() {
					public void run() {
						updateDialog.dismiss();
						showToast("下载成功");
						openFile(file);
					}
				});
			}

			@Override
			public void error(final String msg) {
				MyPost.post(new Runnable() {
					public void run() {
						updateDialog.dismiss();
						showToast(msg);
						// A failed download finishes the screen, so the user has to reopen it to
						// try again.
						finish();
					}
				});
			}
		});
	}

	private void openFile(File file) {
		// When verification fails, the file is deleted and the screen closed, so no install intent
		// is started.
		if (!hasSameSignature(file)) {
			file.delete();
			showToast("安装文件校验失败");
			finish();
			return;
		}
		Intent intent = new Intent();
		// NEW_TASK lets the installer start in its own task; this screen finishes right after
		// handing off the file.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	private boolean hasSameSignature(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// Rejects an archive that could not be parsed, one with no signatures, or one whose
		// package name differs from this app's.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// The comparison uses sets, so certificate order does not matter, but both sides must
			// hold exactly the same signatures; for example, an archive with one extra certificate
			// fails.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
