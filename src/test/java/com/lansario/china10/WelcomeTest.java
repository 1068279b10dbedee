package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends ServerTestCase {

	private static int color(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void showsTheBundledImagesCreatesTheDatabaseAndOpensTheMainScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getDatabasePath(SQLHelper.DB_NAME).exists());
		WelcomeActivity_ welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		assertEquals(0xFFC82828, color(welcome.iv_welcome));
		assertEquals(View.VISIBLE, welcome.iv_welcome.getVisibility());
		assertEquals(View.GONE, welcome.iv_welcome2.getVisibility());
		assertTrue(app.getDatabasePath(SQLHelper.DB_NAME).exists());

		idleFor(1500);
		assertEquals(View.GONE, welcome.iv_welcome.getVisibility());
		assertEquals(View.VISIBLE, welcome.iv_welcome2.getVisibility());
		assertEquals(0xFF2850C8, color(welcome.iv_welcome2));
		assertNull(shadowOf(welcome).getNextStartedActivity());

		idleFor(1500);
		assertEquals(MainActivity_.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterRunsLeaveTheDatabaseAndAnImageOnStorageIsShownFirst() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("share", 0).edit().putBoolean("firstRun", false).commit();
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
	}
}
