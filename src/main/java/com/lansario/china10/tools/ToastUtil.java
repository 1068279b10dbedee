/*
 * Shows a message for a short time in a toast.
 */
package com.lansario.china10.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	//显示一条短提示
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
