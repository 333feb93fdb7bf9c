/*
 * Lists the driver's past orders page by page and uploads a photo for an order. `setData()`
 * requests the first page and builds the adapter over `orderEntities`. Each click on the footer
 * button advances `pageindex`, and `setData(int)` appends that page to the same list before
 * notifying the adapter. Network callbacks touch views only inside `MyPost.post` runnables.
 * `onActivityResult` turns a camera thumbnail (request 1) or a picked content URI (request 2) into
 * bytes for `uploadFile`. `uploadFile` Base64-encodes the bytes and sends them with the adapter's
 * order number, reusing the shared `dialog` and `file` fields.
 */
package com.selrerex.daijia.driver.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.adapter.HistoryOrderAdapter;
import com.selrerex.daijia.driver.entity.OrderEntity;
import com.selrerex.daijia.driver.network.GetHistoryOrderClient;
import com.selrerex.daijia.driver.util.UploadFileClient;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.MyPost;
import com.infinite.uitls.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.kobjects.base64.Base64;

public class OrderListActivity extends BaseActivity {

	private LinearLayout no_datas_layout;
	private ListView lv_orderlist;
	private HistoryOrderAdapter adapter;
	/**
	 * Zero-based page number: the first request sends 0 and the first "more" click sends 1. A
	 * failed page is rolled back so the next click asks for the same page again.
	 */
	private int pageindex = 0;
	private int pagesize = 10;
	/**
	 * Replaced by the first page's result list and the adapter is built on that instance. Later
	 * pages are added into it, so `notifyDataSetChanged` is enough to show them.
	 */
	private ArrayList<OrderEntity> orderEntities = new ArrayList<OrderEntity>();
	private ProgressDialog dialog;
    private View showMore;
    private Button btn_show_more;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		initView();
		setListener();
		setData();
	}

	private void initView() {
		no_datas_layout = (LinearLayout) findViewById(R.id.no_datas_layout);
		lv_orderlist = (ListView) findViewById(R.id.lv_orderlist);
		dialog = showDialog();
		// Inflated once without a parent, added as a footer in `setData()` and removed once a page
		// comes back empty.
		showMore = getLayoutInflater().inflate(R.layout.list_view_foot, null);
		btn_show_more = (Button) showMore.findViewById(R.id.btn_show_more);
	}
	
	private void setListener(){
		btn_show_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled until a page callback re-enables it, so only one page
				// request runs at a time.
				btn_show_more.setText("正在加载中...");
				btn_show_more.setEnabled(false);
				// Both branches advance by one, for example 0 to 1 or 3 to 4.
				if(pageindex == 0){
					pageindex = 1;
				}else {
					pageindex = pageindex + 1;
				}
				setData(pageindex);
			}
		});
	}

	private void setData() {
		dialog.show();
		// The footer is attached here, before the callback calls `setAdapter`.
		lv_orderlist.addFooterView(showMore);
		GetHistoryOrderClient request = new GetHistoryOrderClient(
				getDriverId(), "", pageindex, pagesize);
		new Sender().send(request, new RequestListener<OrderEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<OrderEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// A null, empty or non-positive `curCount` counts as no orders: the list
						// is hidden and the empty layout shown. A non-numeric count makes
						// `parseInt` throw.
						if (ValidateUtil.isNull(result.getCurCount()) || Integer.parseInt(result.getCurCount()) <= 0) {
							lv_orderlist.setVisibility(View.GONE);
							no_datas_layout.setVisibility(View.VISIBLE);
							dialog.dismiss();
							return;
						}
						// The cast assumes `getRespResult` returns an `ArrayList`.
						orderEntities = (ArrayList<OrderEntity>) result
								.getRespResult();
						adapter = new HistoryOrderAdapter(
								OrderListActivity.this, orderEntities);
						lv_orderlist.setAdapter(adapter);
						lv_orderlist.setVisibility(View.VISIBLE);
						no_datas_layout.setVisibility(View.GONE);
						dialog.dismiss();

					}
				});
			}

			@Override
			public void onError(final Exception e,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						showToast(e.getMessage());
					}
				});
			}
		});
	}

	/**
	 * The parameter hides the field of the same name, which is why `onError` reaches the field
	 * through `OrderListActivity.this`.
	 */
	private void setData(int pageindex) {
		GetHistoryOrderClient request = new GetHistoryOrderClient(
				getDriverId(), "", pageindex, pagesize);
		new Sender().send(request, new RequestListener<OrderEntity>() {
			@Override
			public void onReceived(
					final BaseResultEntity<OrderEntity> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// An empty page ends paging: the footer is removed and the button is
						// disabled with a no-more-data label.
						if (ValidateUtil.isNull(result.getCurCount()) || Integer.parseInt(result.getCurCount()) <= 0) {
							lv_orderlist.removeFooterView(showMore);
							btn_show_more.setText("无更多数据");
							btn_show_more.setEnabled(false);
							showToast("没有更多数据咯!");
							return;
						}
						// Items are appended to the list the adapter wraps, so the adapter from
						// the first page's success path must exist.
						for (int i = 0; i < result.getRespResult().size(); i++) {
							orderEntities.add(result.getRespResult().get(i));
						}
						adapter.notifyDataSetChanged();
						btn_show_more.setText("查看更多");
						btn_show_more.setEnabled(true);
					}
				});
			}

			@Override
			public void onError(final Exception e,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						// Undoes the click's increment; with `pageindex` at 2, a failure sets it
						// back to 1 and the next click asks for 2 again.
						OrderListActivity.this.pageindex = OrderListActivity.this.pageindex - 1;
						btn_show_more.setText("查看更多");
						btn_show_more.setEnabled(true);
					}
				});
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked image (request 2) is read from its content URI. The empty path makes
		// `uploadFile` use the stream, and the order number, or "" without an adapter, is sent as
		// the file name. Any failure shows a photo-read error alert.
		if (resultCode == RESULT_OK && requestCode == 2) {
			try {
				Uri originalUri = data.getData();
				InputStream input = this.getContentResolver().openInputStream(
						originalUri);
				uploadFile("", adapter != null ? adapter.getOrderNumber() : "", input);
			} catch (Exception e) {
				showAlertDialog("照片读取失败!");
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK && requestCode == 1) {
			// A camera result (request 1) carries a `Bitmap` thumbnail in the "data" extra, which
			// is saved as a full-quality JPEG before uploading.
			FileOutputStream fileOutputStream = null;
			String fileName = "";
			// 判断是否插入SD卡
			boolean mounted = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			// Stops without saving or uploading when external storage is not mounted.
			if (!mounted) {
				showDialog("温馨提示", "SD卡不可用", null);
				return;
			}
			// 当前时间字符串格式：yyyyMMdd_hhmmss
			// The name is 8 date digits, an underscore and 6 time digits, plus ".jpg".
			String time = DateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA)).toString();
			String strFilename = time + ".jpg";
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// 判断SD卡目录是否存在，没有则创建
			File dir = new File(Environment.getExternalStorageDirectory(), "769daijia/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 图片保存路径
			fileName = Environment.getExternalStorageDirectory() + "/769daijia/" + strFilename;
			try {
				fileOutputStream = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						fileOutputStream);
				// Passes the saved path, so `uploadFile` reads the file back and records it in
				// `file` for deletion after a successful upload.
				uploadFile(fileName, strFilename, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set only when uploading by path; the success callback deletes this file.
	 */
	private File file;
	/**
	 * With an empty path, input must actually be a FileInputStream or the cast throws. The whole file is
	 * held in memory and then Base64-encoded, so every 3 bytes become 4 characters.
	 */
	private void uploadFile(String path,String filename,InputStream input) throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream in;
		if(!ValidateUtil.isNull(path)){
			file = new File(path);
			in = new FileInputStream(file);
		}else{
			in = (FileInputStream) input;
		}
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies in 1 KB chunks until `read` returns -1; a zero-length read adds nothing.
		while((len = in.read(buffer)) >= 0){
			bos.write(buffer, 0, len);
		} 
		String imageBuffer = new String(Base64.encode(bos.toByteArray()));
		UploadFileClient request = new UploadFileClient(imageBuffer, filename, getDriverName(), adapter != null ? adapter.getOrderNumber() : "");
		// A new progress dialog replaces the field, so the callbacks dismiss this one.
		dialog = showDialog();
		dialog.show();
		in.close();
		new Sender().send(request, new RequestListener<BaseResultEntity<?>>() {
			
			@Override
			public void onReceived(
					final BaseResultEntity<BaseResultEntity<?>> result,
					IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Only a file saved by this activity is deleted; uploads from a picked
						// stream leave `file` untouched.
						if (file != null) {
							file.delete();
						}
						showDialog("温馨提示", "上传成功,谢谢配合", null);
					}
				});
				
			}
			
			@Override
			public void onError(Exception e, IRequest<?> message) {
				MyPost.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						showDialog("温馨提示", "上传失败请重新上传",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
					}
				});
			}
		});
	}
}
