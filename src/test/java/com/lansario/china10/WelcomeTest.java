/*
 * Drives the welcome screen into the main screen. On a first run it shows two bundled images in
 * turn, told apart by their top-left pixel, and creates the database. It then starts MainActivity_
 * and finishes, and the main screen's hourly update reloads the home tab and stores
 * cacheLastUpdateTime. On a later run, a welcome_page.jpg on external storage is shown first and
 * no database is created. With no active network, the update shows a toast and neither reloads nor
 * stores the time.
 */
package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.lansario.china10.db.SQLHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends ServerTestCase {

	/**
	 * Reads the top-left pixel of the view's bitmap; the cast throws if the drawable is not a
	 * BitmapDrawable.
	 */
	private static int color(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void showsTheBundledImagesCreatesTheDatabaseOpensTheMainScreenAndUpdatesItsHomePage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The database is checked as absent first, so the later check proves the welcome screen
		// created it during setup.
		assertFalse(app.getDatabasePath(SQLHelper.DB_NAME).exists());
		ActivityController<WelcomeActivity_> controller = Robolectric.buildActivity(WelcomeActivity_.class).setup();
		WelcomeActivity_ welcome = controller.get();
		assertEquals(0xFFC82828, color(welcome.iv_welcome));
		assertEquals(View.VISIBLE, welcome.iv_welcome.getVisibility());
		assertEquals(View.GONE, welcome.iv_welcome2.getVisibility());
		assertTrue(app.getDatabasePath(SQLHelper.DB_NAME).exists());

		// The second image takes over only after a delay, and no activity has started by then.
		waitUntil(() -> welcome.iv_welcome2.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, welcome.iv_welcome.getVisibility());
		assertEquals(View.VISIBLE, welcome.iv_welcome2.getVisibility());
		assertEquals(0xFF2850C8, color(welcome.iv_welcome2));
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// The main screen is started only after the second image has shown for a while.
		waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity_ main = openMainScreen(welcome);
		assertTrue(welcome.isFinishing());
		// the hourly update reloads the home tab's page
		waitUntil(() -> shadowOf(main.homeActivity.homeView).getReloadInvocations() > 0);
		// waitUntil stopped at the first reload, so asserting exactly one also rules out a second
		// update in the same run.
		assertEquals(1, shadowOf(main.homeActivity.homeView).getReloadInvocations());
		assertTrue(app.getSharedPreferences("share", 0).getLong("cacheLastUpdateTime", 0) > 0);
		// the image on show is released when the welcome screen is destroyed, not while it finishes
		Bitmap shown = ((BitmapDrawable) welcome.iv_welcome2.getDrawable()).getBitmap();
		assertFalse(shown.isRecycled());
		// Only destroying the controller, not finishing, must recycle the bitmap that is on show.
		controller.destroy();
		assertTrue(shown.isRecycled());
	}

	/**
	 * Takes the intent the welcome screen started, checks that it names MainActivity_, and builds
	 * that activity from the same intent.
	 */
	private static MainActivity_ openMainScreen(WelcomeActivity_ welcome) {
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity_.class, next).setup().get();
	}

	@Test
	public void laterRunsLeaveTheDatabaseAnImageOnStorageIsShownFirstAndOfflineTheHomePageStays() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With firstRun false before launch, the welcome screen must leave the database uncreated,
		// as checked below.
		app.getSharedPreferences("share", 0).edit().putBoolean("firstRun", false).commit();
		// The file is named .jpg but holds a PNG; the test only needs its pure green pixel, which
		// differs from both bundled images.
		File custom = new File(Environment.getExternalStorageDirectory() + "/china10/", "welcome_page.jpg");
		custom.getParentFile().mkdirs();
		Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xFF00FF00);
		try (FileOutputStream out = new FileOutputStream(custom)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		assertEquals(0xFF00FF00, color(welcome.iv_welcome));
		assertFalse(app.getDatabasePath(SQLHelper.DB_NAME).exists());

		// offline, the hourly update says so and leaves the home tab's page
		shadowOf((ConnectivityManager) welcome.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The network is cut before the main screen opens, so its hourly update finds no
		// connection.
		waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity_ main = openMainScreen(welcome);
		waitUntil(() -> ShadowToast.showedToast("网络无连接"));
		assertTrue(ShadowToast.showedToast("网络无连接"));
		// Zero reloads and an unset cacheLastUpdateTime show that the offline update changed
		// neither the page nor the time stamp.
		assertEquals(0, shadowOf(main.homeActivity.homeView).getReloadInvocations());
		assertEquals(0, app.getSharedPreferences("share", 0).getLong("cacheLastUpdateTime", 0));
	}
}
