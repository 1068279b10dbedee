package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher screen hands over to the main screen, which shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestCase {

	@Override
	protected File dataFolder() {
		return new File("stubs/data");
	}

	@Test
	public void welcomeOpensTheMainScreen() throws Exception {
		WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		idleFor(2300);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());

		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
		idleFor(300);
		System.out.println("main screen: tab " + main.viewPager.getCurrentItem() + " selected");
		for (int id : new int[] { R.id.homeView, R.id.toutiaoView, R.id.shidaView, R.id.zhuangxiuView, R.id.userView })
			System.out.println("  loads " + shadowOf((WebView) main.findViewById(id)).getLastLoadedUrl());
		assertEquals("file:///android_asset/html/index.html", shadowOf(main.homeActivity.homeView).getLastLoadedUrl());
	}
}
