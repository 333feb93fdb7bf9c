package com.selrerex.daijia.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrerex.daijia.driver.R;
import com.infinite.network.sender.ValidateUtil;

public class MsgDetailActivity extends BaseActivity {
	private WebView web_content;
	private TextView tv_content;
	private TextView title;
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgdetail);
		title = (TextView) findViewById(R.id.title);
		web_content = (WebView) findViewById(R.id.content);
		tv_content = (TextView) findViewById(R.id.tv_content);
		progress = (ProgressBar) findViewById(R.id.progress);
		// JavaScript and UTF-8 as the default text encoding apply only to pages loaded in the web
		// branch.
		web_content.getSettings().setJavaScriptEnabled(true);
        web_content.setWebChromeClient(new ProgressChromeClient());
        web_content.getSettings().setDefaultTextEncodingName("UTF-8");
        
		// A missing Title leaves the title view as the layout defines it. A missing Content skips
		// both branches, so no view's visibility is changed.
		if (!ValidateUtil.isNull(getIntent().getStringExtra("Title"))) {
			title.setText(getIntent().getStringExtra("Title"));
		}
		if (!ValidateUtil.isNull(getIntent().getStringExtra("Content"))) {
			String content = getIntent().getStringExtra("Content");
			if(!ValidateUtil.isNull(content) && (content.startsWith("http://") || content.startsWith("https://"))){
				// The spinner is shown only in the web branch, and ProgressChromeClient hides it
				// once loading reaches 100.
				progress.setVisibility(View.VISIBLE);	
				tv_content.setVisibility(View.GONE);
				web_content.setVisibility(View.VISIBLE);
				web_content.loadUrl(content);
			}else{
				tv_content.setText(content);
				tv_content.setVisibility(View.VISIBLE);
				web_content.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A WebChromeClient that hides the spinner once loading reaches 100.
	 */
	class ProgressChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only the value 100 hides the spinner. Nothing makes it visible again, so later page
			// loads show no spinner.
			if(newProgress == 100){
				progress.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page's own title is not copied into the title view, which keeps the Title extra.
			super.onReceivedTitle(view, title);
		}
	}
}
