/*
 * Shows a remote page in a WebView and sends each link the page follows to DetailActivity_. When a
 * load fails, it swaps in a bundled error page. onReceivedError stores the failing address in
 * currenturl before loading that page. The error page can then call errorReload through the
 * nativeMethod bridge to retry the stored address.
 */
package com.lansario.china10.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansario.china10.DetailActivity_;
import com.lansario.china10.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_shida)
public class ShidaFragmentActivity extends Fragment {

	private FragmentActivity mainActivity;
	@ViewById(R.id.shidaView)
	public WebView shidaView;
	/**
	 * Holds the last address that failed to load. It is empty until the first error, and
	 * errorReload does nothing while it is empty.
	 */
	public String currenturl = "";

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void init() {
		mainActivity = this.getActivity();
		try {
			WebSettings ws = shidaView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setSupportZoom(false);
			// Unlike the home tab, cached copies are used here only while they have not expired.
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			shidaView.addJavascriptInterface(this, "nativeMethod");
			shidaView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					openUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Must be set before the error page loads, because errorReload, called from
					// that page, reads it.
					currenturl = failingUrl;
					view.loadUrl("file:///android_asset/html/error.html");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This call sits outside the try, so the first load still runs if a setup step above
		// threw.
		shidaView.loadUrl("http://10.portal.example/?fromapp=1");
	}

	protected void openUrl(String url) {
		Intent intent = new Intent();
		intent.setClass(mainActivity, DetailActivity_.class);
		intent.putExtra("url", url);
		startActivityForResult(intent, 1);
	}

	/**
	 * Empty here, so calling it does not reload this tab.
	 */
	public void updateHtml() {

	}

	@JavascriptInterface
	public void errorReload() {
		if (!currenturl.equals("")) {
			shidaView.post(new Runnable() {
				public void run() {
					shidaView.loadUrl(currenturl);
				}
			});
		}
	}

}
