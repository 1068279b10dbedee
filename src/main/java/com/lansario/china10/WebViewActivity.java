/*
 * Hosts a WebView set up by initConfig. Every URL it loads itself, whether from a link click or
 * from openUrl, gets a fromapp=1 query marker, while urlString keeps the address without it. A
 * failed load saves the failing URL in currenturl and shows a bundled error page; that page can
 * call errorReload through the "nativeMethod" bridge to retry. Progress and page titles drive the
 * progress bar and title views, and the back key steps through WebView history before the default
 * handling. initConfig and openUrl both read webView, so setWebView has to be called first.
 */
package com.lansario.china10;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.ViewById;

@EBean
@SuppressLint("JavascriptInterface")
public class WebViewActivity extends InitActivity {

	protected WebView webView;
	protected String urlString;

	protected @ViewById(R.id.progressbar)
	ProgressBar progressbar;

	public @ViewById(R.id.titletxt)
	TextView titletxt;

	public String description;

	@SuppressLint("SetJavaScriptEnabled")
	public void initConfig() {
		try {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The marker is joined with & when a ? appears after the first character, and
					// with ? otherwise; for example "a.html?id=3" becomes "a.html?id=3&fromapp=1".
					if (url.indexOf("?") > 0)
						url = url + "&fromapp=1";
					else
						url = url + "?fromapp=1";
					// setUrlString strips the marker again, so urlString holds the address as the
					// page linked it.
					setUrlString(url);
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Any finished page whose URL contains "/user/" but not "/toutiao/" closes
					// this screen.
					if (url.indexOf("/user/") != -1
							&& url.indexOf("/toutiao/") == -1) {
						finish();
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// Saved so that errorReload can retry this address from the error page.
					currenturl = failingUrl;
					view.loadUrl("file:///android_asset/html/error.html");
				}
			});

			WebSettings webSetting = webView.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setSupportZoom(true);
			webSetting.setBuiltInZoomControls(true);
			webSetting.setDomStorageEnabled(true);

			// Page scripts can call this object's @JavascriptInterface methods, such as
			// errorReload, under the name nativeMethod.
			webView.addJavascriptInterface(this, "nativeMethod");
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// The bar hides at 100; any lower value shows it again and sets its progress.
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);
					} else {
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					setTitle(title);
					titletxt.setText(title);
					super.onReceivedTitle(view, title);
				}
			});

			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void openUrl(String url) {
		openUrl(url, false);
	}

	/**
	 * When newActivity is true, the unmarked URL is passed to DetailActivity as extra "url" with
	 * request code 1; otherwise it loads here, with the marker added the same way as for link
	 * clicks.
	 */
	public void openUrl(String url, boolean newActivity) {
		try {
			if (newActivity) {
				Intent intent = new Intent();
				intent.setClass(this, DetailActivity.class);
				intent.putExtra("url", url);
				startActivityForResult(intent, 1);
			} else {
				if (url.indexOf("?") > 0)
					url = url + "&fromapp=1";
				else
					url = url + "?fromapp=1";
				setUrlString(url);
				webView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String currenturl = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (webView.canGoBack()) {
					WebBackForwardList mWebBackForwardList = webView
							.copyBackForwardList();
					// When there is an earlier entry, its saved title goes on the window and title
					// view before going back; the else branch goes back without touching the
					// title.
					if (mWebBackForwardList.getCurrentIndex() > 0) {
						String historyTitle = mWebBackForwardList.getItemAtIndex(
								mWebBackForwardList.getCurrentIndex() - 1)
								.getTitle();
						setTitle(historyTitle);
						titletxt.setText(historyTitle);
						webView.goBack();
						return true;
					} else {
						webView.goBack();
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reached when the key is not back, the WebView has no history, or an exception was
		// caught.
		return super.onKeyDown(keyCode, event);
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		// Removes either form of the marker, so "a.html?fromapp=1" becomes "a.html" and
		// "a?x=1&fromapp=1" becomes "a?x=1".
		urlString = urlString.replace("&fromapp=1", "").replace("?fromapp=1",
				"");
		this.urlString = urlString;
	}

	/**
	 * Takes the text from the first "\"description\"" up to the first ">", then drops two
	 * characters after the first "=" and one before the ">"; for name="description" content="hi">
	 * this yields hi. Any exception returns null.
	 */
	public String getDescription(String htmlCode) {
		String get_des = null;
		try {
			int desPos = htmlCode.indexOf("\"description\"");
			String subStr = htmlCode.substring(desPos);
			int firstEquPos = subStr.indexOf("=");
			int firstLessPos = subStr.indexOf(">");
			subStr = subStr.substring(firstEquPos + 2, firstLessPos - 1);
			get_des = subStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return get_des;
	}

	@JavascriptInterface
	public void errorReload() {
		// An empty currenturl means no load error has been saved, so nothing is retried.
		if (!currenturl.equals("")) {
			// Bridge calls arrive on a background thread, so the load is posted to the WebView's
			// thread.
			webView.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(currenturl);
				}
			});
		}

	}

}
