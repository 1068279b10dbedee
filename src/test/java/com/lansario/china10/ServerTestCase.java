package com.lansario.china10;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import com.lansario.china10.db.SQLHelper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Starts the server stand-in on a free port with a data folder of the test's own, as the app's proxy. */
public abstract class ServerTestCase {
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	protected File data;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		Field helper = SQLHelper.class.getDeclaredField("helper"); // a new database for each test
		helper.setAccessible(true);
		helper.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Instrumentation instrumentation = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mInstrumentation");
		instrumentation.setInTouchMode(true); // as a phone's screen is
		data = dataFolder();
		server = StubServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	protected File dataFolder() throws Exception {
		return temp.newFolder("data");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	protected void write(String path, String text) throws Exception {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/** Runs what other threads posted to the UI thread, for up to the given time. */
	protected static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the UI thread until the condition holds, for up to five seconds. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++)
			idleFor(20);
	}

	/** Drags a list down from its top and lets go. */
	protected static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 410; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
	}
}
