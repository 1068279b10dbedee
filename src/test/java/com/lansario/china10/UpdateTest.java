/*
 * Tests the app's update check. Launching the main screen checks the version, and a higher
 * versionCode opens a dialog titled with versionName and showing content. Declining closes the
 * dialog and starts nothing. A second check with CheckVersion.checkUpdate(false), when accepted,
 * saves the file at url as china10.apk under external storage and starts an install intent for it.
 * An equal versionCode, or no version.json, shows nothing.
 */
package com.lansario.china10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.lansario.china10.version.CheckVersion;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check that the main screen runs. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTestCase {

	/**
	 * Polls until some dialog has been shown, then returns the latest one.
	 */
	private static AlertDialog awaitDialog() throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichDownloadsAndInstallsIt() throws Exception {
		// versionCode 2 is above the code 1 that the other test treats as equal to the installed
		// build, so a dialog must appear.
		write("version.json", "{\"versionCode\":2,\"versionName\":\"1.1\",\"content\":\"修复了消息列表\",\"url\":\"http://www.toplist.example/ccc/app.apk\"}");
		write("ccc/app.apk", "PK-new-build");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		AlertDialog dialog = awaitDialog();
		assertEquals("修复了消息列表", shadowOf(dialog).getMessage().toString());
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());
		// The negative button declines the update, so no activity may start and the dialog must
		// close.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(300);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Without this reset, awaitDialog would return the declined dialog at once instead of
		// waiting for the new check's dialog.
		ShadowAlertDialog.reset();
		new CheckVersion(main).checkUpdate(false);
		awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory() + "/china10/", "china10.apk");
		assertEquals("PK-new-build", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void anEqualVersionOrNoAnswerShowsNothing() throws Exception {
		// Code 1 counts as equal, so the check made at launch must stay silent.
		write("version.json", "{\"versionCode\":1,\"versionName\":\"1.0\",\"content\":\"\",\"url\":\"\"}");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		idleFor(800);
		// With the file gone, the second check gets no version at all and must also show neither a
		// dialog nor a toast.
		new File(data, "version.json").delete();
		new CheckVersion(main).checkUpdate(false);
		idleFor(800);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());
	}
}
