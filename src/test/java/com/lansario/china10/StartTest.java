/*
 * Runs the app's start from the launcher screen, with the server answering from the stubs/data
 * folder instead of a temporary one. The welcome screen starts MainActivity_; the test builds the
 * main screen from that intent and checks the URL each of the five tabs loaded, printing the list.
 */
package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher screen hands over to the main screen, which shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestCase {

	/**
	 * The path is relative, so stubs/data must exist under the working directory of the test run.
	 */
	@Override
	protected File dataFolder() {
		return new File("stubs/data");
	}

	@Test
	public void welcomeOpensTheMainScreen() throws Exception {
		WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		// The welcome screen starts the next activity later, so the test waits up to five seconds;
		// peek leaves the intent for the next line to take.
		waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());

		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
		idleFor(300);
		RadioButton[] tabs = { main.main_tab_home, main.main_tab_toutiao, main.main_tab_shida, main.main_tab_zhuangxiu,
				main.main_tab_user };
		int[] pages = { R.id.homeView, R.id.toutiaoView, R.id.shidaView, R.id.zhuangxiuView, R.id.userView };
		// Home loads a bundled asset page; the other four load remote pages with the fromapp=1
		// flag.
		String[] expected = { "file:///android_asset/html/index.html", "http://m.portal.example/recommend/?fromapp=1",
				"http://10.portal.example/?fromapp=1", "http://m.portal.example/tuku/?fromapp=1",
				"http://m.portal.example/user/?fromapp=1" };
		// Printing the selected tab and each tab's URL shows what was loaded when a run fails.
		System.out.println("main screen, selected tab: " + tabs[main.viewPager.getCurrentItem()].getText());
		for (int i = 0; i < tabs.length; i++) {
			String url = shadowOf((WebView) main.findViewById(pages[i])).getLastLoadedUrl();
			System.out.println("  " + tabs[i].getText() + (tabs[i].isChecked() ? " [selected]" : "") + ": " + url);
			assertEquals(expected[i], url);
		}
		// Home is the tab selected at start.
		assertTrue(main.main_tab_home.isChecked());
	}
}
