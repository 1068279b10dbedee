package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the sharing SDK, which no registry reachable here serves. App only initialises it;
 * sharing itself goes through Android's share chooser (InitActivity.showShare).
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
