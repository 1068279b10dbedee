/*
 * Base activity with shared helpers: start another screen by class, open a link in the detail
 * screen under the "url" extra, share text through the system chooser, and delete cached files
 * older than a given time.
 */
package com.lansario.china10;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.io.File;

/**
 * 所有页面的基类:页面跳转、打开链接、分享与清理缓存
 */
public class InitActivity extends FragmentActivity {

	//初期化:子类在注入后调用
	public void init() {
	}

	//打开指定的页面
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	//在详情页打开链接
	public void openUrl(String url) {
		Intent intent = new Intent(this, DetailActivity_.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	//通过系统的分享列表分享标题、链接与描述
	public void showShare(String title, String url, String imageUrl, String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/*");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		// For title "A", url "u" and null text, the shared body is "A\nu"; a non-null text adds a
		// third line.
		shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url + (text == null ? "" : "\n" + text));
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
	}

	//删除目录中在指定时间之前修改的文件,返回删除的个数
	public int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		// A null directory, a plain file or an unreadable directory all give no children list, so
		// the count is 0.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null)
			return 0;
		// Children are cleared before the directory itself, because File.delete fails on a
		// non-empty directory; this lets an old directory be removed in the same pass, and it then
		// adds to the count.
		for (File child : children) {
			if (child.isDirectory())
				deletedFiles += clearCacheFolder(child, curTime);
			if (child.lastModified() < curTime && child.delete())
				deletedFiles++;
		}
		return deletedFiles;
	}
}
