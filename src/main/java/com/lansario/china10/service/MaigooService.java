/*
 * A started service that checks for new featured content and new messages about once a minute on
 * its own thread. onStartCommand first fills the builder, manager and messageIntent fields, then
 * starts the thread, which reads those fields later. When content arrives and
 * App.notificationInActionBar is false, the thread posts one system notification that opens
 * DetailActivity_ with the first group's id, sets that flag, and asks the main-thread handler to
 * show red-dot views kept in static App fields. New messages only trigger the red dot. onDestroy
 * clears isRunning so the loop ends.
 */
package com.lansario.china10.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.lansario.china10.App;
import com.lansario.china10.DetailActivity_;
import com.lansario.china10.R;
import com.lansario.china10.bean.MsgGroup;
import com.lansario.china10.bean.MsgManager;
import com.lansario.china10.bean.PerfectContentGroup;
import com.lansario.china10.bean.PerfectContentManage;
import com.lansario.china10.tools.Constant;

import java.util.List;

public class MaigooService extends Service {

	/**
	 * Checked in onStartCommand so that repeated start commands do not start a second loop while
	 * one is still alive.
	 */
	private MessageThread messageThread = null;

	private PerfectContentManage contentManage;
	private MsgManager msgManager;

	private SharedPreferences preferences;
	
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;

	private int builderID = 1000;

	private Notification.Builder builder = null;
	// 启动栏通知管理器
	private NotificationManager manager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both managers are created once per service instance and are used only from the polling
		// thread.
		contentManage = new PerfectContentManage(App.context);
		msgManager = new MsgManager(App.context);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
		// These fields are rebuilt on every start command, and the running thread picks up the new
		// objects on its next pass.
		builder=new Notification.Builder(App.context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker("优选指南");
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);
	
		manager=(NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		messageIntent = new Intent();
		messageIntent.setClass(this, DetailActivity_.class);
		// Only the base intent is set here; the thread adds the requestCode and groupId extras
		// each time it posts.
		messageIntent.putExtra("url", "http://m.toplist.example/user/toutiao/?fromapp=1");
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}finally{
			// 无论通知初始化是否成功都启动轮询线程,已在轮询时不再另起
			if (messageThread == null || !messageThread.isAlive()) {
				messageThread = new MessageThread();
				messageThread.isRunning = true;
				messageThread.start();
			}
		}

		// The value returned comes from the base implementation; START_STICKY is passed in as its
		// flags argument.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	//定义一个handle 代码 
		private static final int SHOW_PERFECT_RED_POINT = 0;
		private static final int SHOW_MSG_RED_POINT = 1;

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case SHOW_PERFECT_RED_POINT:
						// When no screen has registered these views they are null, and the message
						// has no effect.
						if (App.tv_new_msg1 != null && App.tv_new_msg2 != null) {
							App.tv_new_msg1.setVisibility(View.VISIBLE);
							App.tv_new_msg2.setVisibility(View.VISIBLE);
						}

						break;
					case SHOW_MSG_RED_POINT:
						if (App.tv_new_msg3 != null && App.tv_new_msg2 != null) {
							App.tv_new_msg3.setVisibility(View.VISIBLE);
							App.tv_new_msg2.setVisibility(View.VISIBLE);
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		class MessageThread extends Thread {

			public boolean isRunning = true;

			@Override
			public void run() {
				// 检查是否有新的推送信息
				while (isRunning) {
					try {
						List<PerfectContentGroup> contentGroups = getServerPerfectContent();
						// While the flag stays true, content results post nothing and do not raise
						// the red dot either. Only code outside this service can reset it.
						if(!App.notificationInActionBar){
							if(contentGroups!=null&&contentGroups.size()>0){
								// 通知更新红点
								handler.sendEmptyMessage(SHOW_PERFECT_RED_POINT);

								PerfectContentGroup group = contentGroups.get(0);
								messageIntent.putExtra("requestCode",Constant.IN_BY_NOTIFICATION);
								messageIntent.putExtra("groupId",group.getGroupId());
								// Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier
								// pending intent, so the new groupId extra takes effect.
								messagePendingIntent = PendingIntent.getActivity(MaigooService.this, 0, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
								builder.setContentTitle(group.getTitle());
								builder.setContentText(group.getDescrition());
								builder.setContentIntent(messagePendingIntent);
								// The notification id is SHOW_MSG_RED_POINT (1), so each post
								// replaces the previous notification.
								manager.notify(SHOW_MSG_RED_POINT,builder.build());
								App.notificationInActionBar=true;
							}
						}
						List<MsgGroup> groups = msgManager.getNewMsg(-1);
						if (groups != null && groups.size() > 0) {
							// 通知更新红点
							handler.sendEmptyMessage(SHOW_MSG_RED_POINT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}catch(Error e){
						e.printStackTrace();
					}	
					try {
						// An interrupt is only logged, and the loop goes on while isRunning is
						// true.
						Thread.sleep(60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 检查当前是否有可更新内容
		public List<PerfectContentGroup> getServerPerfectContent() {
			return contentManage.checkPull();
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread is not interrupted, so it stops only after its current sleep and pass end.
		if (messageThread != null)
			messageThread.isRunning = false;
	}

}
