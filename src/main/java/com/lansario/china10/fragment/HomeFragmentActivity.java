/*
 * Shows the home tab as a bundled HTML page in a WebView and hands that page an ad list through a
 * JavaScript bridge. init configures the WebView, exposes this fragment to page scripts as
 * nativeMethod and loads the local page. Any link the page tries to follow goes to openUrl, which
 * opens it in DetailActivity_ instead. getAdsPic returns ad JSON from a cache file on external
 * storage, refreshes that file when it is a day old or more, and falls back to a built-in list.
 */
package com.lansario.china10.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansario.china10.DetailActivity_;
import com.lansario.china10.R;
import com.lansario.china10.tools.FUNC;
import com.lansario.china10.tools.NetStateUtil;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_home)
@SuppressLint("JavascriptInterface")
public class HomeFragmentActivity extends Fragment {
	/**
	 * The host activity, captured in init and used as the Intent's source context in openUrl.
	 */
	private FragmentActivity mainActivity;
	@ViewById(R.id.homeView)
	public WebView homeView;

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void init() {
		mainActivity = this.getActivity();
		try {
			WebSettings ws = homeView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setDomStorageEnabled(true);
			ws.setSupportZoom(false);
			// Cached copies are used whenever present, even when expired, so the bundled page can
			// display without a network.
			ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// Page scripts reach getAdsPic as nativeMethod.getAdsPic().
			homeView.addJavascriptInterface(this, "nativeMethod");
			homeView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from navigating, so the home page stays
					// loaded and the link opens in a detail screen instead.
					openUrl(url);
					return true;
				}
			});
			homeView.loadUrl("file:///android_asset/html/index.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void openUrl(String url) {
		Intent intent = new Intent();
		intent.setClass(mainActivity, DetailActivity_.class);
		intent.putExtra("url", url);
		// The target address travels in the "url" extra, sent with request code 1.
		startActivityForResult(intent, 1);
	}

	public void updateHtml() {
		homeView.reload();
	}

	@JavascriptInterface
	public String getAdsPic() {
		String sMsg = "";
		String defualt = "[{\"ID\":\"604\",\"Pic\":\".\\/public\\/images\\/index\\/604.jpg\",\"Url\":\"http:\\/\\/www.portal.example\\/news\\/481320.html\"},"
				+ "{\"ID\":\"603\",\"Pic\":\".\\/public\\/images\\/index\\/603.jpg\",\"Url\":\"http:\\/\\/www.portal.example\\/news\\/480929.html\"},"
				+ "{\"ID\":\"601\",\"Pic\":\".\\/public\\/images\\/index\\/601.jpg\",\"Url\":\"http:\\/\\/www.portal.example\\/news\\/480155.html\"},"
				+ "{\"ID\":\"595\",\"Pic\":\".\\/public\\/images\\/index\\/595.jpg\",\"Url\":\"http:\\/\\/www.portal.example\\/news\\/480129.html\"},"
				+ "{\"ID\":\"540\",\"Pic\":\".\\/public\\/images\\/index\\/540.jpg\",\"Url\":\"http:\\/\\/best.rank.example\\/13020.html\"}]";
		// With no connection the cache file is not read at all, and the built-in list is returned.
		boolean isNet = NetStateUtil.isConnecting(mainActivity);
		if (isNet) {
			// The cache is fresh if it was modified within the last 3600 * 1000 * 24 = 86,400,000
			// ms. That product fits in an int.
			File adsFile = new File(Environment.getExternalStorageDirectory()
					+ "/china10/", "adsdata.txt");
			// Reuse the cached ad list while it is less than a day old
			if (adsFile.exists() && adsFile.lastModified() > System.currentTimeMillis() - 3600 * 1000 * 24) {
				sMsg = FUNC.readFile(adsFile);
			} else {
				// Called with the ads address and the cache path. The file is read afterwards only
				// if it exists; otherwise sMsg stays empty.
				FUNC.downloadImg(
						"http://api.example/app/getperfect2/?action=getads",
						Environment.getExternalStorageDirectory()
								+ "/china10/adsdata.txt");
				if (adsFile.exists()) {
					sMsg = FUNC.readFile(adsFile);
				}
			}
		}
		// An empty cache file, no connection or no downloaded file all end here, and the fixed
		// list is returned.
		if (sMsg.equals("")) {
			sMsg = defualt;
		}

		return sMsg;
	}

}
