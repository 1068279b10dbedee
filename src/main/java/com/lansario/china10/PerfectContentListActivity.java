/*
 * Shows a list of content groups. After the views are bound, it starts a looping progress
 * animation and loads cached groups on a background thread. It hands them to the UI thread through
 * the handler, which either shows the empty-state text or passes the groups to the adapter and
 * scrolls to the end. Pulling down runs GetDataTask with the adapter's first group id and scrolls
 * to the top. A new intent tagged IN_BY_NOTIFICATION clears the notification flag and loads again.
 */
package com.lansario.china10;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansario.china10.adapter.TestPerfectAdapter;
import com.lansario.china10.bean.PerfectContentGroup;
import com.lansario.china10.bean.PerfectContentManage;
import com.lansario.china10.pulltorefresh.RefreshableView;
import com.lansario.china10.tools.Constant;
import com.lansario.china10.tools.ToastUtil;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * <p/>
 * 精选
 */
@EActivity(R.layout.activity_perfect_content_list)
public class PerfectContentListActivity extends InitActivity {

    /**
     * Set in init to the current activity and used as the Context for the adapter and toasts.
     */
    public static PerfectContentListActivity instance;

    @ViewById(R.id.lv_perfect_content)
    protected ListView lv_perfect_content;
    @ViewById(R.id.iv_progress_anim)
    protected ImageView iv_progress_anim;
    @ViewById(R.id.morebtt)
    protected ImageView morebtt;
    @ViewById(R.id.tv_no_content)
    protected TextView tv_no_content;
    @ViewById(R.id.titletxt)
    protected TextView titletxt;
    /**
     * Created in init, which runs before autoLayout, so it exists before the first load starts;
     * both worker threads and GetDataTask read from it.
     */
    protected PerfectContentManage perfectContentManage;
    protected AnimationDrawable animationDrawable;
    /**
     * The only message code the handler acts on; messages with any other what are ignored.
     */
    protected static final int LOAD_DATA_SUCCESS = 0;
    protected TestPerfectAdapter perfectContentAdapter;
    @ViewById(R.id.linearLayout1)
    protected LinearLayout linearLayout1;

    @ViewById(R.id.refreshable_view)
    RefreshableView refreshableView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case LOAD_DATA_SUCCESS: {

						/*
                         * 加载到的数据为空或者个数为0
						 */
                        List<PerfectContentGroup> data = (List<PerfectContentGroup>) msg.obj;
                        // The result counts as empty when there is no group or the first group has
                        // no items; later groups are not checked. endProgressBarAnim runs first
                        // because it shows the list and hides the empty text, and the next two
                        // lines must override that.
                        if (data == null || data.size() <= 0 || data.get(0).getItems().size() <= 0) {
                            endProgressBarAnim();
                            tv_no_content.setVisibility(View.VISIBLE);
                            lv_perfect_content.setVisibility(View.GONE);
                            return;
                        }

                        // The two App-level new-message views are hidden only when both exist.
                        if (App.tv_new_msg1 != null && App.tv_new_msg2 != null) {
                            App.tv_new_msg1.setVisibility(View.GONE);
                            App.tv_new_msg2.setVisibility(View.GONE);
                        }
                        // This path passes false, while pull-to-refresh passes true and then
                        // scrolls to the top.
                        perfectContentAdapter.addContentItem(data, false);
                        // Scrolls to the last row: with 12 rows in the adapter the selection is
                        // index 11.
                        lv_perfect_content.setSelection(perfectContentAdapter.getCount() - 1);
                        endProgressBarAnim();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    @AfterInject
    public void init() {
        super.init();
        instance = this;
        perfectContentManage = new PerfectContentManage(this);
    }

    @AfterViews
    public void autoLayout() {
        try {
            // Hides the list and the empty text until the handler receives the first load.
            beginProgressBarAnim();
            morebtt.setVisibility(View.GONE);
            titletxt.setText("精选内容");
            perfectContentAdapter = new TestPerfectAdapter(instance);
            lv_perfect_content.setAdapter(perfectContentAdapter);

            refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
                @Override
                public void onRefresh() {
                    // The first group id is the task's single parameter, forwarded to
                    // getCache(true, ...).
                    Integer groupId = perfectContentAdapter.getFirstGroupId();
                    new GetDataTask().execute(groupId);
                }
            }, 0);

            // Started last, so the adapter and the refresh listener are in place before a result
            // arrives.
            addPerfectContentItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the pull-to-refresh load off the UI thread; onPostExecute runs on the UI thread, so it
     * can update views.
     */
    private class GetDataTask extends AsyncTask<Integer, Void, List<PerfectContentGroup>> {

        @Override
        protected List<PerfectContentGroup> doInBackground(Integer... params) {
            return perfectContentManage.getCache(true, params);
        }

        @Override
        protected void onPostExecute(List<PerfectContentGroup> result) {
            super.onPostExecute(result);

            // The refresh header is closed first, so it also closes when nothing came back and the
            // method returns early.
            refreshableView.finishRefreshing();
            if (result == null || result.size() <= 0 || result.get(0).getItems().size() <= 0) {
                ToastUtil.showToast(instance, "到顶啦!");
                return;
            }
            perfectContentAdapter.addContentItem(result, true);
            lv_perfect_content.setSelection(0);
        }
    }

    /**
     * Reads the cache on a new thread rather than the UI thread and posts the result to the
     * handler.
     */
    private void addPerfectContentItem() {

        // A requestCode of IN_BY_NOTIFICATION leaves the shown notifications in place; any other
        // value clears all of them.
        final int requestCode = getIntent().getIntExtra("requestCode", Constant.IN_NOT_BY_NOTIFICATION);

        new Thread() {
            public void run() {
                Message msg = new Message();
                if (requestCode == Constant.IN_BY_NOTIFICATION) {
                    App.notificationInActionBar = false;
                    msg.what = 1;
                } else {
                    App.notificationInActionBar = false;
                    NotificationManager notificationManager = (NotificationManager) PerfectContentListActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Runs on the worker thread before the cache is read.
                    notificationManager.cancelAll();
                }
                // Uses getCache(false), unlike the refresh task's getCache(true, groupId).
                List<PerfectContentGroup> result = perfectContentManage.getCache(false);
                msg.obj = result;

                // Set after the branch, so every message is sent with LOAD_DATA_SUCCESS whatever
                // the branch assigned.
                msg.what = LOAD_DATA_SUCCESS;
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

    @Click(R.id.btn_BackIntirvity)
    protected void onBackIntivity() {

        finish();
    }

    /**
     * Restarts the looping frame animation: stopping a running one before start makes it begin
     * again from the first frame. The image view is looked up by id again instead of relying only
     * on the injected field.
     */
    protected void beginProgressBarAnim() {
        try {
            lv_perfect_content.setVisibility(View.GONE);
            tv_no_content.setVisibility(View.GONE);
            iv_progress_anim = (ImageView) findViewById(R.id.iv_progress_anim);
            iv_progress_anim.setVisibility(View.VISIBLE);
            iv_progress_anim.setBackgroundResource(R.anim.progress_style_anim);
            animationDrawable = (AnimationDrawable) iv_progress_anim.getBackground();
            animationDrawable.setOneShot(false);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            animationDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when the image view is null; otherwise it hides the spinner and the empty text
     * and shows the list.
     */
    protected void endProgressBarAnim() {
        try {
            if (iv_progress_anim != null) {
                iv_progress_anim.setVisibility(View.GONE);
                tv_no_content.setVisibility(View.GONE);
                lv_perfect_content.setVisibility(View.VISIBLE);
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            int requestCode = intent.getIntExtra("requestCode", Constant.IN_NOT_BY_NOTIFICATION);
            // Only requestCode IN_BY_NOTIFICATION triggers a reload; other intents leave the list as
            // it is.
            if (requestCode == Constant.IN_BY_NOTIFICATION) {
                App.notificationInActionBar = false;
                beginProgressBarAnim();
                // Same load as addPerfectContentItem but without cancelling notifications; the
                // handler passes the result to the same adapter, which is not cleared first.
                new Thread() {
                    public void run() {
                        List<PerfectContentGroup> result = perfectContentManage.getCache(false);
                        Message msg = new Message();
                        msg.what = LOAD_DATA_SUCCESS;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                    ;
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
