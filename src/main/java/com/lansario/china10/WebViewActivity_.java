package com.lansario.china10;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("JavascriptInterface")
public final class WebViewActivity_ extends WebViewActivity
    implements OnViewChangedListener
{

    private Context context_;

    private WebViewActivity_(Context context) {
        context_ = context;
        init_();
    }

    public static WebViewActivity_ getInstance_(Context context) {
        return new WebViewActivity_(context);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressbar = ((ProgressBar) hasViews.findViewById(R.id.progressbar));
        titletxt = ((TextView) hasViews.findViewById(R.id.titletxt));
    }

}
