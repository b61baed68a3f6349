/*
 * Shows the page at the url extra in a WebView with JavaScript on, under an optional title extra,
 * and closes with a slide-right animation when back is tapped. On API 17 and later the activity
 * itself is exposed to page scripts under the name javatojs.
 */
package com.bellero.maker.cn.demo2;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class WebViewActivity extends Activity{
	
	private WebView mWeb;
	private Button mBack;
	private TextView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_webview);
		
		mWeb = (WebView) findViewById(R.id.module_1_content);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		// keep page navigation inside this WebView
		mWeb.setWebViewClient(new WebViewClient() {

        });
		
		WebSettings webSettings = mWeb.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// from Android 4.2 (API 17) on, pages reach only @JavascriptInterface methods
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWeb.addJavascriptInterface(WebViewActivity.this, "javatojs");
		}
		
		// Without a title extra, the layout's own title text stays.
		if(getIntent().getStringExtra("title") != null){
			mTitle.setText(getIntent().getStringExtra("title"));
		}
		// The url extra is loaded as given.
		mWeb.loadUrl(getIntent().getStringExtra("url"));
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish comes first, then the slide-right exit animation that the other screens
				// also use.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			}
		});
	}
	

}
