/*
 * Converts dp values to pixels by screen density, rounding to the nearest pixel.
 */
package com.lansario.china10.tools;

import android.content.Context;

public class MyString {
	//dp 转换为像素
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, which
		// becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
