/*
 * Shows a two-image splash screen, preferring welcome_page.jpg and welcome_page2.jpg in the
 * china10 folder on external storage over the bundled drawables. After injection, init checks
 * storage, opens the "share" preferences and creates a CheckVersion. After views are bound,
 * autoLayout loads the images and creates the database on first run. autoLayout then schedules the
 * move to MainActivity_ after two seconds and starts a worker thread. That worker switches to the
 * second image after one second. Three seconds later it asks the home screen to refresh, if more
 * than an hour has passed since the last saved refresh and the network is connected. The worker
 * reports through handler messages, so view changes run on the main thread.
 */
package com.lansario.china10;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.lansario.china10.db.SQLHelper;
import com.lansario.china10.tools.ImageUtil;
import com.lansario.china10.tools.NetStateUtil;
import com.lansario.china10.tools.ToastUtil;
import com.lansario.china10.version.CheckVersion;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎页面Activity 1.启动2秒后跳转到主页面。 2.每一小时 开始更新一次缓存 3.第一次运行时初始化数据库
 */
@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends InitActivity {
	// 欢迎页面
	@ViewById(R.id.iv_welcome)
	protected ImageView iv_welcome;
	
	@ViewById(R.id.iv_welcome2)
	protected ImageView iv_welcome2;

	/**
	 * Set in init; the timer task, worker and error path use it as a context or to finish this
	 * screen.
	 */
	public static WelcomeActivity instance;
	protected CheckVersion versionManage;

	/**
	 * Message codes the worker sends to handler; each one is matched in handleMessage.
	 */
	public static final int FLAG_UPDATE_SUCCESS = 0x01; // 网络连接成功
	public static final int FLAG_NET_UNCONNECTED = 0x02; // 网络未连接
	public static final int CHUANGE_WELCOME_PAGE = 0x03; // 切换到第二张欢迎图片

	// 记录首次运行与缓存更新时间
	private SharedPreferences preferences;
	/**
	 * Read from preference "firstRun", which defaults to true and is set to false on the first
	 * autoLayout.
	 */
	private Boolean firstRun;
	private Boolean sdcardBoolean;

	private Bitmap bitmap;

	@Override
	@AfterInject
	public void init() {
		try {
			// 判断sd卡是否存在
			sdcardBoolean = checkSdCardExist();
			WelcomeActivity.instance = this;
			preferences = WelcomeActivity.instance.getSharedPreferences("share",
					MODE_PRIVATE);
		
			// 初始化检查更新
			versionManage = new CheckVersion(this);
		} catch (Exception e) {
			e.printStackTrace();
			// If setup throws, the splash is skipped and MainActivity_ opens at once.
			openActivity(MainActivity_.class);
			WelcomeActivity.instance.finish();
		}
	}

	// 加载AfterView 后再加载该方法
	@AfterViews
	public void autoLayout() {
		// Display width and height are passed to every decode call as the requested size.
		Display display = this.getWindowManager().getDefaultDisplay();
		try {
			// SD卡中有自定义的欢迎图片时优先使用
			File welcomePagejpg = new File(
					Environment.getExternalStorageDirectory() + "/china10/",
					"welcome_page.jpg");

			if (welcomePagejpg.exists()) {
				bitmap = ImageUtil.decodeSampledBitmapFromFile(
						welcomePagejpg.getAbsolutePath(), display.getWidth(),
						display.getHeight());
				iv_welcome.setImageBitmap(bitmap);
			} else {
				bitmap = ImageUtil.decodeSampledBitmapFromResource(
						getResources(), R.drawable.welcome_page,
						display.getWidth(), display.getHeight());
				iv_welcome.setImageBitmap(bitmap);
			}
			
			// SD卡中有自定义的第二张欢迎图片时优先使用
			File welcomePagejpg2 = new File(
					Environment.getExternalStorageDirectory() + "/china10/",
					"welcome_page2.jpg");

			if (welcomePagejpg2.exists()) {
				bitmap = ImageUtil.decodeSampledBitmapFromFile(
						welcomePagejpg2.getAbsolutePath(), display.getWidth(),
						display.getHeight());
				iv_welcome2.setImageBitmap(bitmap);
			} else {
				bitmap = ImageUtil.decodeSampledBitmapFromResource(
						getResources(), R.drawable.welcome_page2,
						display.getWidth(), display.getHeight());
				iv_welcome2.setImageBitmap(bitmap);
			}

			firstRun = preferences.getBoolean("firstRun", true);
			if (firstRun) {
				// The flag is committed before the database work, so the next launch sees false
				// even if that work throws.
				preferences.edit().putBoolean("firstRun", false).commit();
				SQLHelper sqlhelper = SQLHelper.getInstance(instance);
				SQLiteDatabase db = sqlhelper.getReadableDatabase();
				// onCreate is called directly on the opened database; then the database and helper
				// are closed.
				sqlhelper.onCreate(db);
				db.close();
				sqlhelper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
			bitmap = ImageUtil.decodeSampledBitmapFromResource(getResources(),
					R.drawable.welcome_page, display.getWidth(),
					display.getHeight());
			iv_welcome.setImageBitmap(bitmap);
			
			bitmap = ImageUtil.decodeSampledBitmapFromResource(getResources(),
					R.drawable.welcome_page2, display.getWidth(),
					display.getHeight());
			iv_welcome2.setImageBitmap(bitmap);
		} finally {
			// The finally block starts the timer and the worker whatever happened above, so the
			// app moves on even if image or database setup failed.
			toMainActivity();
			new Thread(runnable).start();
		}

	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Timeline: the second image shows at about 1 s, and the cache check runs at about
				// 4 s.
				Thread.sleep(1 * 1000);
				handler.sendEmptyMessage(CHUANGE_WELCOME_PAGE);
				
				Thread.sleep(3 * 1000);
				long cacheLastUpdateTime = preferences.getLong(
						"cacheLastUpdateTime", 0);
				long nowTime = System.currentTimeMillis();
				// 60 * 60 * 1000 ms is one hour; because a missing key reads as 0, the first check
				// passes.
				if (nowTime - cacheLastUpdateTime > 60 * 60 * 1000) {
					boolean isNetActive = NetStateUtil
							.isConnecting(WelcomeActivity.instance);
					if (isNetActive) {
						// The time is saved only when connected, so after an offline launch the
						// next launch tries again.
						handler.sendEmptyMessage(FLAG_UPDATE_SUCCESS);
						preferences
								.edit()
								.putLong("cacheLastUpdateTime",
										System.currentTimeMillis()).commit();
					} else {
						handler.sendEmptyMessage(FLAG_NET_UNCONNECTED);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_UPDATE_SUCCESS:
					// 链接成功 在此更新数据
					if (App.homeActivity != null) {
						// The refresh runs only if a home screen is registered; otherwise the
						// message is dropped.
						App.homeActivity.updateHtml();
					}
					break;
				case FLAG_NET_UNCONNECTED:
					// 连接错误提示信息
					ToastUtil.showToast(getApplicationContext(), "网络无连接");
					break;
				case CHUANGE_WELCOME_PAGE:
					iv_welcome.setVisibility(View.GONE);
					iv_welcome2.setVisibility(View.VISIBLE);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 在Timer中开启另外的线程，2秒后跳转到主页面
	 */
	private void toMainActivity() {
		// The task runs on the Timer's own thread. It opens MainActivity_, finishes this screen
		// through instance, and cancels the timer so its thread ends.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				openActivity(MainActivity_.class);
				WelcomeActivity.instance.finish();
				timer.cancel();
			}
		}, 2000);
	}

	// 页面销毁后回收欢迎图片
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bitmap holds the last decoded image, the one set on iv_welcome2.
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * sdcard是否可以使用，并给出提示信息
	 */
	private boolean checkSdCardExist() {
		String sdstatus = Environment.getExternalStorageState();
		// When storage is not mounted, a toast is shown and the process exits after 2.5 s; false
		// is returned at once, so init carries on meanwhile.
		if (!sdstatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			ToastUtil.showToast(getApplicationContext(), "请检查您的sd卡!");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					System.exit(-1);
				}
			}, 2500);
			return false;
		} else {
			return true;
		}
	}

}
