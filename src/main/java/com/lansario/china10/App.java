/*
 * Runs once at process start to set up state shared through static fields: the application
 * context, two image loaders, the home fragment and three new-message TextViews that other screens
 * read and assign. It clears any stored session id, so each launch begins without one. It then
 * configures the universal image loader with a disc cache under an app folder on external storage
 * and starts the ShareSDK sharing module. Any exception during startup is printed and swallowed,
 * so a failed step can leave later fields null.
 */
package com.lansario.china10;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lansario.china10.fragment.HomeFragmentActivity_;
import com.lansario.china10.imgcache.LazyImageLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

import org.androidannotations.annotations.EApplication;

@SuppressWarnings("deprecation")
@EApplication
public class App extends Application {
	/**
	 * Null until onCreate runs; code that reads it statically depends on the Application having
	 * been created first.
	 */
	public static Context context;
	public static ImageLoader imageLoader;
	public static LazyImageLoader lazyImageLoader;
	public static HomeFragmentActivity_ homeActivity;
	
	public static boolean updateSession = true;
	public static boolean notificationInActionBar = false;
	public static TextView tv_new_msg1;
	public static TextView tv_new_msg2;
	public static TextView tv_new_msg3;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			context = getApplicationContext();
			SharedPreferences mShare=context.getSharedPreferences("share", MODE_PRIVATE);
			// An Editor given a null string value removes the key, and commit writes
			// synchronously, so no sessionId exists from this point on.
			mShare.edit().putString("sessionId", null).commit();
			
			lazyImageLoader = new LazyImageLoader();
			// The loader must be configured here before any display call; getInstance below
			// returns the same singleton that was just initialised.
			initImageLoader(context);
			imageLoader = ImageLoader.getInstance();
			
			//分享模块
			ShareSDK.initSDK(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	//ImageLoader配置:磁盘缓存与下载超时
	public static void  initImageLoader(Context context) {
		try {
			String st = Environment.getExternalStorageState();
			if(st.equals(Environment.MEDIA_MOUNTED)){
			
			}
			// The folder is created even when external storage is not mounted; mkdirs failing is
			// not checked.
			File destDir = new File(Environment.getExternalStorageDirectory()+"/china10/");
			if(!destDir.exists()){
				destDir.mkdirs();
			}
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.discCacheFileCount(100)//缓存的文件个数
					.discCache(new UnlimitedDiscCache(destDir))
					.imageDownloader(new BaseImageDownloader(context, 10000, 30000)).build();
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
