/*
 * Loads the URL from the ad_url extra into a WebView with JavaScript enabled, and closes when
 * btn_back runs.
 */
package com.obvalio.ad;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.shop.R;

/**
 * 网页：打开传入的 ad_url。
 */
public class Ad_MyWebView extends BaseActivity {

	private WebView wv_myweb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_mywebview);

		// b is a Bundle field inherited from BaseActivity. The activity must be started with
		// extras holding ad_url.
		b = getIntent().getExtras();
		String ad_url = b.getString("ad_url");

		wv_myweb = (WebView) findViewById(R.id.wv_myweb);
		wv_myweb.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		wv_myweb.setWebViewClient(new WebViewClient());
		wv_myweb.loadUrl(ad_url);
	}

	public void btn_back(View v) {
		finish();
	}
}
