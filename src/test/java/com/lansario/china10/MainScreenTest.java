/*
 * Opens MainActivity_ before each test and idles 100 ms, then checks the tab bar against the view
 * pager, back-key handling, and how the four web tabs route links and recover from load errors.
 * back() sends a full key press and view() finds a web view by id in the main screen. The user tab
 * gets its own test for in-place loading, its title bar, refresh and history.
 */
package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;

import com.lansario.china10.service.MaigooService;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen with its five tabs, and the four web tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestCase {
	/**
	 * A fresh main screen for each test, built in openMainScreen.
	 */
	private MainActivity_ main;

	@Before
	public void openMainScreen() throws Exception {
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		idleFor(100);
	}

	/**
	 * Sends a complete back press, down then up, as a device key would.
	 */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private WebView view(int id) {
		return (WebView) main.findViewById(id);
	}

	@Test
	public void tabsShowTheirPagesAndTheServiceStarts() {
		// Tabs are clicked from last to first, so every click changes the page, ending on home at
		// index 0.
		assertEquals(5, main.viewPager.getAdapter().getCount());
		RadioButton[] tabs = { main.main_tab_home, main.main_tab_toutiao, main.main_tab_shida, main.main_tab_zhuangxiu,
				main.main_tab_user };
		for (int i = tabs.length - 1; i >= 0; i--) {
			tabs[i].performClick();
			assertEquals(i, main.viewPager.getCurrentItem());
			assertTrue(tabs[i].isChecked());
		}
		// Opening the main screen also starts MaigooService.
		assertEquals(MaigooService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backTwiceClosesAndTheUserTabWalksItsHistoryFirst() throws Exception {
		main.main_tab_user.performClick();
		// With two history entries on the user tab, back walks that web view's history and shows
		// no toast.
		shadowOf(main.userActivity.userView).pushEntryToHistory("http://m.portal.example/user/");
		shadowOf(main.userActivity.userView).pushEntryToHistory("http://m.portal.example/user/a/");
		back();
		assertEquals(1, shadowOf(main.userActivity.userView).getGoBackInvocations());
		assertNull(ShadowToast.getLatestToast());

		// On the home tab the first back only shows the exit hint toast; the second finishes the
		// activity.
		main.main_tab_home.performClick();
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void webTabLinksOpenTheDetailScreenAndErrorsReload() throws Exception {
		// The view id goes into each URL so every tab's links and failures differ.
		for (int id : new int[] { R.id.toutiaoView, R.id.shidaView, R.id.zhuangxiuView, R.id.userView }) {
			WebView view = view(id);
			WebViewClient client = shadowOf(view).getWebViewClient();
			assertTrue(client.shouldOverrideUrlLoading(view, "http://m.portal.example/news/" + id + ".html"));
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(DetailActivity_.class.getName(), detail.getComponent().getClassName());
			assertEquals("http://m.portal.example/news/" + id + ".html", detail.getStringExtra("url"));

			// The error page loads in place; its button reaches the tab through the JavaScript
			// interface "nativeMethod", called here by reflection as the page would, and the
			// failed URL is loaded again.
			client.onReceivedError(view, -2, "offline", "http://m.portal.example/failed/" + id);
			assertEquals("file:///android_asset/html/error.html", shadowOf(view).getLastLoadedUrl());
			Object page = shadowOf(view).getJavascriptInterface("nativeMethod");
			Method errorReload = page.getClass().getMethod("errorReload");
			errorReload.invoke(page);
			idleFor(50);
			assertEquals("http://m.portal.example/failed/" + id, shadowOf(view).getLastLoadedUrl());
			// Lets pending UI work run out before the next tab is tested.
			idleFor(500);
		}
	}

	@Test
	public void userTabLoadsItsOwnLinksInPlaceOncePerHalfSecond() throws Exception {
		WebView user = main.userActivity.userView;
		WebViewClient client = shadowOf(user).getWebViewClient();
		// User links load in the tab itself; the news link that follows right away neither loads
		// nor opens a detail screen, so the orders page stays the last URL.
		client.shouldOverrideUrlLoading(user, "http://m.portal.example/user/orders/");
		client.shouldOverrideUrlLoading(user, "http://m.portal.example/news/1.html");
		assertEquals("http://m.portal.example/user/orders/", shadowOf(user).getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The received title goes to the user tab's title bar, and refresh reloads once.
		shadowOf(user).getWebChromeClient().onReceivedTitle(user, "我的订单");
		assertEquals("我的订单", main.userActivity.titletxt.getText().toString());
		main.userActivity.refresh.performClick();
		assertEquals(1, shadowOf(user).getReloadInvocations());
		shadowOf(user).pushEntryToHistory("http://m.portal.example/user/");
		shadowOf(user).pushEntryToHistory("http://m.portal.example/user/orders/");
		// The guanbi button walks back one step in the user web view's history.
		main.findViewById(R.id.guanbi).performClick();
		assertEquals(1, shadowOf(user).getGoBackInvocations());
	}
}
