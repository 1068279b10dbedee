/*
 * Menu screen that acts on the open DetailActivity through its static instance. It can close both
 * screens, reload the web view, call the page's addAccess() script and show a toast, or share the
 * detail screen's title, URL and description. Touching the background closes only the menu, and
 * each action ends this activity.
 */
package com.lansario.china10;

import com.lansario.china10.tools.ToastUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;

@EActivity(R.layout.more_menu)
public class PopMenuActivity extends InitActivity {


    @AfterInject
    public void init() {

    }

    @AfterViews
    public void afterview() {
    }

    @Touch(R.id.popmain)
    public void touckevent() {
        finish();
    }

    @Click(R.id.btn_close)
    public void closeMainActivity() {
        finish();
        try {
            // Waits 400 ms on the calling thread after finishing this menu, then finishes
            // DetailActivity.
            Thread.sleep(400);
            DetailActivity.instance.finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Click(R.id.btn_refresh)
    public void refresh() {
        DetailActivity.instance.webView.reload();
        finish();
    }

    @Click(R.id.btn_collect)
    public void collect() {
        DetailActivity.instance.webView.loadUrl("javascript:" + "addAccess();");
        ToastUtil.showToast(DetailActivity.instance, "收藏成功");
        finish();
    }

    @Click(R.id.btn_share)
    public void shareByIntent() {
        // All share data comes from DetailActivity.instance, so it must be set when this button is
        // clicked.
        String title = DetailActivity.instance.getTitle().toString();
        String text = DetailActivity.instance.description;
        String url = DetailActivity.instance.getUrlString();
        showShare(title, url, null, text);
        finish();

    }

}
