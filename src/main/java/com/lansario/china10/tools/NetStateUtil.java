/*
 * Reports whether an active network exists and is connected; a missing connectivity service or no
 * active network counts as offline.
 */
package com.lansario.china10.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtil {
	//判断当前是否有可用的网络连接
	@SuppressWarnings("deprecation")
	public static boolean isConnecting(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
