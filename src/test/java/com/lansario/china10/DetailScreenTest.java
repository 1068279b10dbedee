/*
 * Drives the detail screen under Robolectric with ServerTestCase's local server, which answers
 * from files the test writes into its data folder. Setup writes a page with a meta description,
 * opens DetailActivity_ with that page as its "url" extra, and waits until the description has
 * been read, so every test starts from a loaded screen. The tests call the web view's client
 * callbacks directly and open the pop-up menu from the intent the more button starts. The last
 * test checks the home tab's ad cache and its fallback list.
 */
package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansario.china10.fragment.HomeFragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The detail screen, its menu, and the home tab with its ads. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest extends ServerTestCase {
	/**
	 * Page the screen opens; its body is the file written as news/1.html in setup.
	 */
	private static final String PAGE = "http://www.portal.example/news/1.html";
	private DetailActivity_ detail;
	private WebView web;

	@Before
	public void openDetail() throws Exception {
		// The meta description is what the screen reads back, and later puts into the share text.
		write("news/1.html", "<html><head><meta name=\"description\" content=\"品牌新闻一则\"></head></html>");
		// setup() runs create, start and resume, so the web view has its clients and has started
		// loading before the test goes on.
		detail = Robolectric.buildActivity(DetailActivity_.class, new Intent().putExtra("url", PAGE)).setup().get();
		web = detail.webView;
		// The description arrives asynchronously, so the UI thread is pumped for up to five
		// seconds until the field is set; if it never comes, the later asserts fail.
		waitUntil(() -> detail.description != null);
	}

	/**
	 * The more button starts PopMenuActivity_ through an intent rather than showing a view, so
	 * each call takes one started intent from the shadow and builds a fresh menu activity from it.
	 */
	private PopMenuActivity_ menu() {
		detail.findViewById(R.id.morebtt).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(PopMenuActivity_.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(PopMenuActivity_.class, open).setup().get();
	}

	@Test
	public void loadsThePageWithFromappAndReadsItsDescriptionTitleAndProgress() {
		// The loaded URL carries "?fromapp=1" while getUrlString keeps the plain address, which is
		// the form that ends up in the share text.
		assertEquals(PAGE + "?fromapp=1", shadowOf(web).getLastLoadedUrl());
		assertEquals(PAGE, detail.getUrlString());
		assertEquals("品牌新闻一则", detail.description);

		// Any progress below 100 shows the bar with that value, and 100 hides it with GONE.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, detail.progressbar.getVisibility());
		assertEquals(40, detail.progressbar.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, detail.progressbar.getVisibility());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新闻标题");
		assertEquals("新闻标题", detail.titletxt.getText().toString());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the screen loads the link itself; since this URL already has a
		// query, the flag is joined with "&", giving "...?page=2&fromapp=1".
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.portal.example/news/2.html?page=2"));
		assertEquals("http://www.portal.example/news/2.html?page=2&fromapp=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://www.portal.example/news/2.html?page=2", detail.getUrlString());
	}

	@Test
	public void userPagesCloseTheScreenAndBackWalksTheHistoryFirst() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A finished user/toutiao page leaves the screen open, while the user/login page below
		// closes it.
		client.onPageFinished(web, "http://m.toplist.example/user/toutiao/?fromapp=1");
		assertFalse(detail.isFinishing());
		// Two history entries make canGoBack true, so the back button calls goBack once instead of
		// finishing.
		shadowOf(web).pushEntryToHistory(PAGE);
		shadowOf(web).pushEntryToHistory("http://www.portal.example/news/2.html");
		detail.findViewById(R.id.backlayout).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(detail.isFinishing());
		// With no history left, the same button finishes the activity.
		shadowOf(web).setCanGoBack(false);
		detail.findViewById(R.id.backlayout).performClick();
		assertTrue(detail.isFinishing());

		// A new activity is needed because the first one is already finishing.
		detail = Robolectric.buildActivity(DetailActivity_.class, new Intent().putExtra("url", PAGE)).setup().get();
		client = shadowOf(detail.webView).getWebViewClient();
		client.onPageFinished(detail.webView, "http://m.toplist.example/user/login/?fromapp=1");
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aLoadErrorShowsTheErrorPageWhoseButtonReloads() throws Exception {
		// Error code -2 with the failed URL makes the screen load the bundled error page from
		// assets.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", PAGE + "?fromapp=1");
		assertEquals("file:///android_asset/html/error.html", shadowOf(web).getLastLoadedUrl());
		// The 50 ms idle lets work posted to the UI thread run before the check; the reload is
		// expected to hit the URL that failed, flag included.
		detail.errorReload();
		idleFor(50);
		assertEquals(PAGE + "?fromapp=1", shadowOf(web).getLastLoadedUrl());
		// The "\\A" delimiter makes Scanner return the whole asset; the page must call
		// nativeMethod.errorReload(), which is how its button reaches the screen.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("html/error.html")) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("nativeMethod.errorReload()"));
		}
	}

	@Test
	public void menuClosesRefreshesCollectsAndShares() throws Exception {
		// Refresh reloads the web view once and closes the menu.
		PopMenuActivity_ menu = menu();
		menu.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertTrue(menu.isFinishing());

		menu = menu();
		// Collect runs the page's addAccess() script through a javascript: URL and confirms with a
		// toast.
		menu.findViewById(R.id.btn_collect).performClick();
		assertEquals("javascript:addAccess();", shadowOf(web).getLastLoadedUrl());
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// The title set here, the page URL without the flag and the description form the share
		// text, one per line.
		detail.setTitle("新闻标题");
		menu = menu();
		menu.findViewById(R.id.btn_share).performClick();
		// The share is started from the menu activity and wrapped in a chooser, so the ACTION_SEND
		// intent sits in EXTRA_INTENT.
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/*", share.getType());
		assertEquals("新闻标题\n" + PAGE + "\n品牌新闻一则", share.getStringExtra(Intent.EXTRA_TEXT));

		menu = menu();
		long now = SystemClock.uptimeMillis();
		// A touch at (5,5) on the menu's root closes only the menu; the detail screen stays open.
		menu.findViewById(R.id.popmain).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(menu.isFinishing());
		assertFalse(detail.isFinishing());

		menu = menu();
		// Close finishes both the menu and the detail screen behind it.
		menu.findViewById(R.id.btn_close).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void homeTabLinksOpenTheDetailScreenAndAdsAreCachedForADay() throws Exception {
		// The home tab lives in MainActivity_; its web view hands links on as a started intent
		// that carries the link as "url".
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		HomeFragmentActivity home = main.homeActivity;
		assertTrue(shadowOf(home.homeView).getWebViewClient().shouldOverrideUrlLoading(home.homeView, PAGE));
		assertEquals(PAGE, shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		// One ad entry with ID, Pic and Url; getAdsPic returns the JSON text as fetched and writes
		// it to adsdata.txt in the china10 folder on external storage, which ServerTestCase marks
		// as mounted.
		String ads = "[{\"ID\":\"7\",\"Pic\":\"http://www.portal.example/7.jpg\",\"Url\":\"" + PAGE + "\"}]";
		write("ads.json", ads);
		assertEquals(ads, home.getAdsPic());
		File cache = new File(Environment.getExternalStorageDirectory() + "/china10/", "adsdata.txt");
		assertTrue(cache.exists());

		// A fresh cache wins over a changed server answer; back-dating it 25 hours (90,000,000
		// ms), past one day, makes the next call fetch "[]".
		write("ads.json", "[]");
		assertEquals(ads, home.getAdsPic());
		cache.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
		assertEquals("[]", home.getAdsPic());

		// With neither a cache nor a server file, getAdsPic falls back to a list of five ads; with
		// no active network it returns the same five even though ads.json exists again.
		cache.delete();
		new File(data, "ads.json").delete();
		assertEquals(5, new JSONArray(home.getAdsPic()).length());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		write("ads.json", ads);
		assertEquals(5, new JSONArray(home.getAdsPic()).length());
	}
}
