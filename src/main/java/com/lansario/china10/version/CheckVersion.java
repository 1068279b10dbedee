/*
 * Checks for a newer app version on a background thread by comparing the server's versionCode with
 * the installed one, then posts UI work to the main looper. A newer version shows a dialog whose
 * update button downloads the package on another thread into external storage and then opens the
 * system installer. Otherwise a toast appears only when showLatest is set, and a failed fetch or
 * bad JSON shows nothing.
 */
package com.lansario.china10.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lansario.china10.tools.Constant;
import com.lansario.china10.tools.DialogUtil;
import com.lansario.china10.tools.FUNC;
import com.lansario.china10.tools.ToastUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * 版本检查:服务器的版本比安装的新时提示升级,升级时下载安装包并交给系统安装
 */
public class CheckVersion {
	private Context context;
	/**
	 * Bound to the main looper, so the dialog, the toast and startActivity run on the UI thread
	 * even though the work runs on worker threads.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public CheckVersion(Context context) {
		this.context = context;
	}

	//showLatest 为 true 时,已是最新版本也提示
	public void checkUpdate(final boolean showLatest) {
		new Thread() {
			public void run() {
				try {
					String json = FUNC.getByUrl(Constant.URL_CHECK_VERSION);
					if (json == null)
						return;
					final JSONObject version = new JSONObject(json);
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// getInt throws when versionCode is missing, and the catch below then ends the
					// check with nothing shown.
					final boolean newer = version.getInt("versionCode") > installed;
					handler.post(new Runnable() {
						public void run() {
							if (newer)
								showUpdateDialog(version.optString("versionName"), version.optString("content"),
										version.optString("url"));
							else if (showLatest)
								ToastUtil.showToast(context, "已是最新版本");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showUpdateDialog(String versionName, String content, final String url) {
		AlertDialog dialog = DialogUtil.createDialog(context, false, 0, true, "发现新版本 " + versionName, true,
				content, false, null, true, "立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}, true, "以后再说", null, true, false, null, null);
		dialog.show();
	}

	private void download(final String url) {
		// The same path is used on every download, so a new package replaces the one saved before.
		final File apk = new File(Environment.getExternalStorageDirectory() + "/china10/", "china10.apk");
		new Thread() {
			public void run() {
				// optString gives "" for a missing url, and an empty url falls back to the default
				// download address.
				if (!FUNC.downloadImg(url.length() > 0 ? url : Constant.URL_APK_DEFAULT_DOWNLOAD, apk.getPath()))
					return;
				handler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK is needed because context may not be an activity when this
						// starts.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}.start();
	}
}
