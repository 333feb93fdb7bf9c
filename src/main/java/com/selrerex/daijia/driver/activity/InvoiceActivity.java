/*
 * Collects the invoice details for an order (recipient, phone, address and title) and submits
 * them. onCreate prefills the recipient and phone from the "userName" and "phoneNumber" extras.
 * submit checks the required fields in a fixed order and shows the hint for the first empty one.
 * Once all are filled, it shows a progress dialog and sends a SubmitInvoiceClient built from the
 * fields and from the "userId" and "orderNumber" extras. Both result callbacks dismiss the dialog
 * through MyPost. Only success finishes the activity; on error the form stays open with its values
 * for another try.
 */
package com.selrerex.daijia.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrerex.daijia.driver.R;
import com.selrerex.daijia.driver.network.SubmitInvoiceClient;
import com.selrerex.daijia.driver.util.MyPost;
import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.infinite.network.sender.ValidateUtil;
import com.infinite.uitls.ProgressDialog;

/**
 * 开具发票
 *
 */
public class InvoiceActivity extends BaseActivity {

	private EditText invoice_user,invoice_address,invoice_phone,invoice_title;
	private Button btn_submit;
	/**
	 * Kept in a field so the asynchronous callbacks can dismiss it after submit has returned.
	 */
	private ProgressDialog dialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_invoice);
		invoice_user = (EditText) findViewById(R.id.invoice_user);
		invoice_address = (EditText) findViewById(R.id.invoice_address);
		invoice_phone = (EditText) findViewById(R.id.invoice_phone);
		invoice_title = (EditText) findViewById(R.id.invoice_title);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		invoice_user.setText(getIntent().getStringExtra("userName"));
		invoice_phone.setText(getIntent().getStringExtra("phoneNumber"));
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	/**
	 * Reads a string extra of the launching intent; the platform returns null when the extra is
	 * absent.
	 */
	private String getValue(String name){
		return getIntent().getStringExtra(name);
	}
	
	private void submit(){
		// Only the recipient, phone and address are required, checked in that order; the title may
		// be left empty.
		if(ValidateUtil.isNull(invoice_user.getText().toString())){
			showAlertDialog(getString(R.string.invoice_user_hint));
			return;
		}
		else if(ValidateUtil.isNull(invoice_phone.getText().toString())){
			showAlertDialog(getString(R.string.invoice_phone_hint));
			return;
		}
		else if(ValidateUtil.isNull(invoice_address.getText().toString())){
			showAlertDialog(getString(R.string.invoice_address_hint));
			return;
		}else{
			dialog = showDialog();
			dialog.show();
			
			final SubmitInvoiceClient request = new SubmitInvoiceClient(getValue("userId"), 
					invoice_phone.getText().toString(), getValue("orderNumber"), 
					invoice_title.getText().toString(), invoice_address.getText().toString(), 
					invoice_user.getText().toString(), "");
			// Neither callback touches the views directly; each hands its UI work to MyPost.post.
			new Sender().send(request,new RequestListener<BaseResultEntity<?>>() {

				@Override
				public void onReceived(BaseResultEntity<BaseResultEntity<?>> response,
						IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							// The success message is shown before finish closes this screen.
							showAlertDialog("发票保存成功！");
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
							finish();
						}
					});
				}

				@Override
				public void onError(final Exception ex, IRequest<?> message) {
					MyPost.post(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed but the activity is not finished, so the
							// entered values remain for a retry.
							showAlertDialog(ex.getMessage());
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
						}
						
					});
				}
			});
		}
	}
}
