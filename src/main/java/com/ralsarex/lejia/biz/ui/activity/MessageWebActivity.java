/*
 * Shows a web page from the intent's "url" extra inside a WebView, with the "title" extra, or the
 * app name when it is empty, as the screen title. Links followed from the page load in the same
 * view, and both the screen's back button and the device back key step back through the page
 * history before the screen closes.
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsarex.lejia.biz.R;
import com.ralsarex.lejia.biz.pub.ui.activity.VehicleActivity;

public class MessageWebActivity extends VehicleActivity {
	public static final String URL = "url";
	public static final String TITLE = "title";
	private WebView wv_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_webview);
		super.initTop();
		String title = getIntent().getStringExtra(TITLE);
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.app_name);
		}
		setTitle(title);

		initView();
	}

	private void initView() {
		wv_web = (WebView) findViewById(R.id.wv_web);
		// "fromstate=app" is appended as a new query, or after the query the URL already has.
		String url = getIntent().getStringExtra(URL) + "";
		url += (url.contains("?") ? "&" : "?") + "fromstate=app";
		// JavaScript is enabled so the loaded pages can run their scripts.
		wv_web.getSettings().setJavaScriptEnabled(true);
		wv_web.getSettings().setLoadsImagesAutomatically(true);
		wv_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		wv_web.loadUrl(url);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (wv_web.canGoBack()) {
					wv_web.goBack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while there is page history; otherwise the default handling closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_web.canGoBack()) {
			wv_web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
