/*
 * Shows one web page whose address arrives as the "url" intent extra, reusing the web view
 * plumbing of the WebViewActivity base class. After views are bound it loads the page and, when
 * the network is up, downloads the raw HTML on a separate thread to fill the inherited description
 * field. The back control walks the web view's history, updating the title, and finishes the
 * screen only when there is no history left. The more button opens the share popup.
 */
package com.lansario.china10;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.lansario.china10.tools.FUNC;
import com.lansario.china10.tools.NetStateUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("NewApi") @EActivity(R.layout.activity_webview)
public class DetailActivity extends WebViewActivity {
	/**
	 * Assigned in init, so it points at the most recently created instance.
	 */
	public static DetailActivity instance; //实例化,打开该Activity
	public String urlString;	//链接地址
	@ViewById(R.id.webView) protected WebView webView;

	
	//1.初期化:调用onCreate()之前调用一次,初始化实例与成员变量
	@AfterInject
	public void init() {
		instance=this;
	}
	
    /**
     * Runs after view injection, so webView is already bound when it is handed to the base class
     * and initConfig.
     */
    @AfterViews
	public void bindEditorAction() {
		try {
			setWebView(webView);
	        initConfig();
			Intent i = getIntent();// 获取线程消息
			// A missing extras bundle throws here; the catch below prints it and the page stays
			// blank.
			String url  = i.getExtras().getString("url");
			setUrlString(url);
			openUrl(url, false);				
			if(NetStateUtil.isConnecting(instance)){
				// The page fetch runs off the UI thread, so description is filled some time after
				// the page starts loading and may still be unset if read early.
				new Thread(){public void run() {
					String htmlCode = FUNC.getByUrl(url);
					description = getDescription(htmlCode); 
				};}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//返回按钮
	@Click(R.id.backlayout)
	protected void onBackIntivity() {
		try {
			if(webView.canGoBack()){
				WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
				//判断是否存在前一个历史项
				if(mWebBackForwardList.getCurrentIndex() > 0){
					String historyTitle = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()-1).getTitle();// 获取前一个页面的标题
					titletxt.setText(historyTitle);
					webView.goBack();// 返回前一个页面
				}
			}else{
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//分享
	@Click(R.id.morebtt)
	protected void onMoreBtt() {
		openActivity(PopMenuActivity_.class);
	}

}
