/*
 * Shows the user's message conversation as a list of message groups backed by MsgManager and
 * TestMsgAdapter. On layout it plays a looping progress animation, fills the list from the local
 * cache and scrolls to the end. Pulling down asks the manager for groups before the first one
 * shown and adds them through the adapter. Sending appends the new group at once, then a
 * background task saves it and posts it to the server, adding either the reply groups or a fixed
 * acknowledgement text.
 */
package com.lansario.china10;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansario.china10.adapter.TestMsgAdapter;
import com.lansario.china10.bean.MsgGroup;
import com.lansario.china10.bean.MsgManager;
import com.lansario.china10.pulltorefresh.RefreshableView;
import com.lansario.china10.tools.NetStateUtil;
import com.lansario.china10.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的消息列表
 */
@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_msg_list)
public class MsgListActivity extends InitActivity {
	
	@ViewById(R.id.lv_msg) protected ListView lv_msg;
	@ViewById(R.id.morebtt) protected ImageView morebtt;
	@ViewById(R.id.et_send_content) protected EditText et_send_content;
	@ViewById(R.id.bt_send_msg) protected Button bt_send_msg;
	@ViewById(R.id.ll_bottom_input) protected LinearLayout ll_bottom_input;
    @ViewById(R.id.iv_progress_anim) protected ImageView  iv_progress_anim;  
    @ViewById(R.id.tv_no_msg) protected TextView tv_no_msg;
    @ViewById(R.id.titletxt) protected TextView titletxt;
    @ViewById(R.id.linearLayout1) protected LinearLayout linearLayout1;
    @ViewById(R.id.refreshable_view) RefreshableView refreshableView;
    /**
     * Frame animation taken from iv_progress_anim's background in beginProgressBarAnim and stopped
     * in endProgressBarAnim.
     */
    protected AnimationDrawable animationDrawable;	//帧动画
    protected TestMsgAdapter msgAdapter;
    public static MsgListActivity instance; //实例化,打开该Activity
    protected MsgManager msgManager;
	
	//1.初期化:调用onCreate()之前调用一次,初始化实例与成员变量
	@AfterInject
	public void init() {
		instance=this;
		// Built in the after-inject step so the manager exists before autoLayout and the tasks use
		// it.
		msgManager = new MsgManager(instance);
	}
	
	@SuppressLint("NewApi")
	@AfterViews
	public void autoLayout() {
		try {
			beginProgressBarAnim();
			morebtt.setVisibility(View.GONE);
			titletxt.setText("我的消息");
			msgAdapter = new TestMsgAdapter(instance);
			lv_msg.setAdapter(msgAdapter);
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				public void onRefresh() {
					// The oldest group's id marks where older messages should be fetched from.
					int firstGroupRecordId = msgAdapter.getFirstGroupId();
					new GetDataTask().execute(firstGroupRecordId);
				}
			}, 0);
			addMsgItem();  //添加缓存的消息条目
			endProgressBarAnim();	
			//获取焦点监听
			et_send_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// When the input gains focus the list jumps to its last item so the newest
					// messages stay visible above the keyboard.
					if (hasFocus)
						lv_msg.setSelection(msgAdapter.getCount() - 1);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	
	private void addMsgItem(){
		// Reads the cache with false, the same manager call that pull-to-refresh makes with true
		// and a starting id.
		List<MsgGroup>  groups = msgManager.getCache(false);
		msgAdapter.addContentItem(groups, false);
		lv_msg.setSelection(msgAdapter.getCount() - 1);
	}
	
	//开始..动画
	protected void beginProgressBarAnim() {
		try {
			lv_msg.setVisibility(View.GONE);
			tv_no_msg.setVisibility(View.GONE);
			// Looked up again by id so the animation still has a view if injection left the field
			// empty.
			iv_progress_anim  = (ImageView) findViewById(R.id.iv_progress_anim); 
			iv_progress_anim.setVisibility(View.VISIBLE); 
			iv_progress_anim.setBackgroundResource(R.anim.progress_style_anim);
			animationDrawable = (AnimationDrawable) iv_progress_anim.getBackground();  
			// Not one-shot, so the frames loop until endProgressBarAnim stops them.
			animationDrawable.setOneShot(false);//重复
			// Stopping a running animation before start restarts it from the first frame.
			if (animationDrawable != null && animationDrawable.isRunning()) {    
				animationDrawable.stop();
			}animationDrawable.start();  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//结束...动画
    protected void endProgressBarAnim() {
		try { 
	        // Guards against being called before the progress view exists.
	        if(iv_progress_anim!=null) { 
	        	iv_progress_anim.setVisibility(View.GONE);
	        	tv_no_msg.setVisibility(View.GONE);
	        	lv_msg.setVisibility(View.VISIBLE);
				if (animationDrawable != null && animationDrawable.isRunning()) {    
					animationDrawable.stop();
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//发送按钮
	@Click(R.id.bt_send_msg)
	protected void sendMsg(){
		try {
			String content = et_send_content.getText().toString();
			if(TextUtils.isEmpty(content))
				ToastUtil.showToast(instance, "请输入内容");
			else if(!NetStateUtil.isConnecting(instance))
				ToastUtil.showToast(instance, "网络无连接");
			else{
				// The new id is one past the last group's id, so last id 41 gives 42; the
				// timestamp is in seconds, so 1700000000123 ms becomes "1700000000".
				MsgGroup  group = new MsgGroup(msgAdapter.getLastGroupId() + 1,"0","0","0","1",System.currentTimeMillis() / 1000 + "","0",content,1);
				List<MsgGroup>  groups = new ArrayList<MsgGroup>();
				groups.add(group);
				// The message is shown before any network work, so the user sees it even if
				// sending later fails.
				msgAdapter.addContentItem(groups, false);
				lv_msg.setSelection(msgAdapter.getCount() - 1);
				et_send_content.setText("");
				new SendMsgTask().execute(groups);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	//返回按钮
	@Click(R.id.backlayout)
	protected void onBackIntivity() {
		finish();
	}

	private class SendMsgTask extends AsyncTask<List<MsgGroup>, Void, List<MsgGroup>>{

		@Override
		protected List<MsgGroup> doInBackground(List<MsgGroup>... params) {
			// Saves locally first, then sends only the first group of the list.
			List<MsgGroup>  groups = params[0];
			msgManager.saveMsg(groups);
			return msgManager.sendToServer(groups.get(0));
		}
		
		@Override
		protected void onPostExecute(List<MsgGroup> result) {
			super.onPostExecute(result);
			// A null reply shows the fixed thank-you text instead of server groups.
			if (result == null)
				msgAdapter.addContentItem("您的留言我们已接收，感谢您对品牌网的支持。");
			else
				msgAdapter.addContentItem(result, false);
			lv_msg.setSelection(msgAdapter.getCount() - 1);
		}
	}
    
	// 下拉刷新数据
	private class GetDataTask extends AsyncTask<Integer, Void, List<MsgGroup>> {
		@Override
		protected List<MsgGroup> doInBackground(Integer... params) {
			// Runs off the UI thread and reads groups starting from the id passed by the refresh
			// listener.
			return msgManager.getCache(true,params[0]);
		}

		@Override
		protected void onPostExecute(List<MsgGroup> result) {
			super.onPostExecute(result);
			// Refreshing is finished before the result is checked, so the pull header closes
			// whether or not anything was found.
			refreshableView.finishRefreshing();
			// Null or empty results show the "at the top" toast; otherwise groups are added with
			// true, unlike the false used for cached and sent messages.
			if (result != null && result.size() > 0)
				msgAdapter.addContentItem(result, true);
			else
				ToastUtil.showToast(instance, "到顶啦!");
		}
	}
}
