/*
 * Hosts the app's five main tabs as fragments in a ViewPager, with a radio button per tab that
 * jumps to its page by index. init builds the fragments and the version checker and publishes the
 * home fragment through App. autoLayout wires buttons and fragments into parallel lists, sets the
 * adapter, starts MaigooService and runs an update check. The back key first steps back through
 * the user tab's web view history, then requires a second press within two seconds to exit,
 * clearing the cache folder and web view databases before passing the key on.
 */
package com.lansario.china10;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.lansario.china10.bean.NoScrollViewPager;
import com.lansario.china10.fragment.HomeFragmentActivity_;
import com.lansario.china10.fragment.ShidaFragmentActivity_;
import com.lansario.china10.fragment.ToutiaoFragmentActivity_;
import com.lansario.china10.fragment.UserFragmentActivity_;
import com.lansario.china10.fragment.ZhuangxiuFragmentActivity_;
import com.lansario.china10.service.MaigooService;
import com.lansario.china10.tools.MyString;
import com.lansario.china10.tools.ToastUtil;
import com.lansario.china10.version.CheckVersion;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends InitActivity {
	@ViewById(R.id.viewPager) protected NoScrollViewPager viewPager;
	@ViewById(R.id.main_tab_home) protected RadioButton main_tab_home;
	@ViewById(R.id.main_tab_toutiao) protected RadioButton main_tab_toutiao;
	@ViewById(R.id.main_tab_shida) protected RadioButton main_tab_shida;
	@ViewById(R.id.main_tab_zhuangxiu) protected RadioButton main_tab_zhuangxiu;
	@ViewById(R.id.main_tab_user) protected RadioButton main_tab_user;
	/**
	 * Set in init and used as the Context for the service, version checker, toasts and sizing
	 * helpers.
	 */
	public static MainActivity instance;
	public  HomeFragmentActivity_ homeActivity;   //首页
	public  ShidaFragmentActivity_ shidaActivity;   //示意图
	private ToutiaoFragmentActivity_ toutiaoActivity;   //头条
	public  UserFragmentActivity_ userActivity;   //用户
	private ZhuangxiuFragmentActivity_ zhuangxiuActivity;   //装修
	/**
	 * Counts back presses in the current two-second window; it is reset to 0 by a background
	 * thread after each first press.
	 */
	private int backnum = 0;
	private CheckVersion versionManager;   

	/**
	 * Index order here must match radioButtons and the fixed indices 0 to 4 used by the click
	 * handlers and the back key check.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();//viewPager数据
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>(); // 按钮集合
	
	//1.初期化:调用onCreate()之前调用一次,初始化实例与成员变量
	@AfterInject
	public void init() {
		// The base class init runs first so its setup is in place before this activity's fields
		// are filled.
		super.init();
		instance=this;
		homeActivity = new HomeFragmentActivity_(); // 首页
		versionManager = new CheckVersion(instance);// 版本
		userActivity = new UserFragmentActivity_(); // 我的
		toutiaoActivity = new ToutiaoFragmentActivity_(); // 头条
		zhuangxiuActivity = new ZhuangxiuFragmentActivity_(); // 装修
		shidaActivity = new ShidaFragmentActivity_(); //示意图
		
		// Shares the same home fragment instance with code that only reaches it through App.
		App.homeActivity = this.homeActivity;
		
		
	}
	
	@AfterViews
	public void autoLayout() {
		try {
			radioButtons.add(main_tab_home); // 放入按钮集合
			radioButtons.add(main_tab_toutiao); // 放入按钮集合
			radioButtons.add(main_tab_shida);	// 放入按钮集合
			radioButtons.add(main_tab_zhuangxiu);
			radioButtons.add(main_tab_user);
			
			// Same order as the buttons above: home, toutiao, shida, zhuangxiu, user, giving page
			// indices 0 to 4.
			fragments.add(homeActivity);
			fragments.add(toutiaoActivity);
			fragments.add(shidaActivity);
			fragments.add(zhuangxiuActivity);
			fragments.add(userActivity);
			
			//建立适配器
			MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
			viewPager.setAdapter(adapter);//添加适配器
			viewPager.setNoScroll(true);
			// The adapter doubles as the page-change listener so the checked radio button follows
			// the visible page.
			viewPager.setOnPageChangeListener(adapter);
			// A limit of 5 covers the other four pages, so all five fragments are kept alive
			// instead of being destroyed when off screen.
			viewPager.setOffscreenPageLimit(5);// 预加载
			
			Intent intent = new Intent(instance,MaigooService.class); 
			instance.startService(intent);	
			// Passing false is the call made at startup; its meaning is defined inside
			// CheckVersion.
			versionManager.checkUpdate(false);//升级版本
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//定义ViewPager适配器
	@SuppressLint("RtlHardcoded")
	private class MyAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		//滑动ViewPager时获取当前位置的Fragment
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance, so each page keeps one fragment object for the life
			// of the activity.
			return fragments.get(position);
		}
		
		//获取ViewPager中页面的个数
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		//页面停下时
		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position); //改变当前ViewPager位置
			radioButtons.get(position).setChecked(true); //改变按钮状态
			selectPage(position);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	//首页按钮
	@Click(R.id.main_tab_home)
	protected void activityHome(){
		selectPage(0);
	}
	//头条按钮
	@Click(R.id.main_tab_toutiao)
	protected void  activityToutiao(){
		selectPage(1);
	}
	//示意图按钮
	@Click(R.id.main_tab_shida)
	protected void activityShida(){
		selectPage(2);
	}
	
	//装修按钮
	@Click(R.id.main_tab_zhuangxiu)
	protected void activityZhuangxiu(){
		 selectPage(3);	
	}
	
	//用户
	@Click(R.id.main_tab_user)
	protected void activityUser(){
		selectPage(4);
	}
	
	//设置当前选中的状态
	private void selectPage(int position) {
			viewPager.setCurrentItem(position);
	}
	

	//设置新消息提示框位置
	private void setNewMsgPos() {
		WindowManager windowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display=windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Integer arithmetic before conversion to float: a 1080-pixel-wide screen gives 1080*5/8 =
		// 675, so leftMargin becomes 682.
		float marginLeft=(outMetrics.widthPixels*5)/8;
		int width = MyString.dip2px(instance, 7);
		int height = MyString.dip2px(instance, 7);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(width, height);
		lp.leftMargin=(int)marginLeft+7;
		lp.topMargin = 7;
	}
	
	//返回按钮
	@SuppressWarnings("deprecation")
	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True marks the key as consumed; it is returned whenever the press is handled here
		// without exiting.
		boolean result=true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//用户页面判断是否还可以返回
			if(viewPager.getCurrentItem()==4 && keyCode == KeyEvent.KEYCODE_BACK) {	
				try {
					if(userActivity.userView.canGoBack()){
						
						WebBackForwardList mWebBackForwardList = userActivity.userView.copyBackForwardList();
						//判断是否存在前一个历史项
						if(mWebBackForwardList.getCurrentIndex() > 0){
							String historyTitle = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()-1).getTitle();// 获取前一个页面的标题
							userActivity.titletxt.setText(historyTitle);
							userActivity.userView.goBack();// 返回前一个页面
						}else{
							userActivity.userView.goBack();// 返回前一个页面
						}
						return result;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Example: first press makes backnum 1, shows the toast and returns; a second press
			// within 2000 ms makes it 2 and falls through to exit.
			backnum++;
			if(backnum<2) {
				ToastUtil.showToast(instance, "再按一次退出程序");
				// Clears the count after two seconds so an isolated later press starts a fresh
				// pair.
				new Thread() {public void run() {
					try {
						Thread.sleep(2000);
						backnum = 0;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};}.start();	
				return result;
			}
			// Runs only on the confirming second press, passing the app cache directory and the
			// current time to the base class helper.
			clearCacheFolder(getCacheDir(), System.currentTimeMillis());
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		}
		
		// Non-back keys and the confirmed exit both reach the superclass handler.
		result = super.onKeyDown(keyCode, event);
		return result;
	}

}
