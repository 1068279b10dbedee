/*
 * Shows the site's user section in a WebView with its own title bar, back button and refresh
 * button. Links whose address contains /user/ load in place, while others open in DetailActivity_,
 * and a 500 ms guard drops repeated link events. Page titles are copied into titletxt, and the
 * back button steps one entry back. The nativeMethod bridge exposes userindex, which resets to the
 * start page, and errorReload, which retries a failed load recorded by onReceivedError.
 */
package com.lansario.china10.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansario.china10.DetailActivity_;
import com.lansario.china10.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@SuppressLint("SetJavaScriptEnabled")
@EFragment(R.layout.activity_user)
public class UserFragmentActivity extends Fragment {
	private FragmentActivity mainActivity;
	/**
	 * Tap guard: 0 lets openUrl act. An accepted link sets it to 1, and a background thread resets
	 * it to 0 after 500 ms.
	 */
	private int clickdelay = 0;
	@ViewById(R.id.userView)
	public WebView userView;
	@ViewById(R.id.titletxt)
	public TextView titletxt;
	@ViewById(R.id.refresh)
	public ImageView refresh;
	/**
	 * Holds the failed address set in onReceivedError. errorReload ignores calls while it is
	 * empty.
	 */
	public String currenturl = "";

	@AfterViews
	public void init() {
		mainActivity = this.getActivity();
		try {
			WebSettings ws = userView.getSettings();
			ws.setDomStorageEnabled(true);
			ws.setJavaScriptEnabled(true);
			ws.setSupportZoom(false);
			ws.setCacheMode(WebSettings.LOAD_DEFAULT);
			userView.addJavascriptInterface(this, "nativeMethod");
			userView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					openUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					currenturl = failingUrl;
					view.loadUrl("file:///android_asset/html/error.html");
				}
			});
			userView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					// Copies each page title into the header, so the bar follows in-place /user/
					// navigation.
					titletxt.setText(title);
					super.onReceivedTitle(view, title);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		userView.loadUrl("http://m.portal.example/user/?fromapp=1");
	}

	protected void openUrl(String url) {
		// Example: link events 200 ms apart. The first sees 0, sets it to 1 and proceeds; the
		// second sees 1 and is dropped. A third, 600 ms after the first, is accepted.
		if (clickdelay == 0) {
			clickdelay++;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
						clickdelay = 0;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
			// indexOf returns -1 only when /user/ is absent, and such links leave this tab for a
			// detail screen.
			if (url.indexOf("/user/") == -1) {
				Intent intent = new Intent();
				intent.setClass(mainActivity, DetailActivity_.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, 1);
			} else {
				// A direct load adds an entry to this WebView's history, which the back button
				// then walks.
				userView.loadUrl(url);
			}
		}
	}

	public void updateHtml() {
	}

	@Click(R.id.refresh)
	protected void refreshWebView() {
		userView.reload();
	}

	@Click(R.id.guanbi)
	protected void onBackIntivity() {
		try {
			if (userView.canGoBack()) {
				WebBackForwardList mWebBackForwardList = userView
						.copyBackForwardList();

				// Keeps the index - 1 lookup from going below zero.
				if (mWebBackForwardList.getCurrentIndex() > 0) {
					String historyTitle = mWebBackForwardList.getItemAtIndex(
							mWebBackForwardList.getCurrentIndex() - 1).getTitle();
					titletxt.setText(historyTitle);
					userView.goBack();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void userindex() {
		userView.post(new Runnable() {
			public void run() {
				userView.loadUrl("http://m.portal.example/user/?fromapp=1");
				userView.postDelayed(new Runnable(){
					public void run() {
						userView.clearHistory();
					}
				},1000);
			}
		});
	}
	
	@JavascriptInterface
	public void errorReload(){
		if (!currenturl.equals("")) {
			userView.post(new Runnable() {
				public void run() {
					userView.loadUrl(currenturl);
				}
			});
		}
	}

}
