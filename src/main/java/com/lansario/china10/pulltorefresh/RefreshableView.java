/*
 * Pull-to-refresh container. The constructor adds a header as the first child, and the first
 * layout hides it with a negative top margin equal to its height. Touches on the list, taken as
 * the second child, are handled only while the list is at its top and no refresh is running.
 * Dragging down moves the header by half the finger's distance, and releasing once it is fully
 * shown calls the listener. finishRefreshing hides the header again and records the time for the
 * current id in shared preferences, which the header shows as the last update.
 */
package com.lansario.china10.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansario.china10.R;

/**
 * 下拉刷新:头部隐藏在列表上方,列表在顶部时向下拖动显示头部,拖过头部高度后松开即刷新
 */
@SuppressWarnings("deprecation")
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * Called from touch handling once a drag is released past the threshold; the header stays
	 * shown until finishRefreshing is called.
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ListView listView;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private LinearLayout.LayoutParams headerLayoutParams;
	/**
	 * Stays -1 if setOnRefreshListener is never called, so the time is then stored under the key
	 * "updated_at-1".
	 */
	private int mId = -1;
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * -1 means no drag start has been recorded.
	 */
	private float yDown = -1;
	private boolean loadOnce;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, and only after the header has a measured height; until then the list and the
		// header params are null. Layout children are added after the header, so index 1 is the
		// first child declared in the layout.
		if (changed && !loadOnce && header.getHeight() > 0) {
			// The margin is the header's negative height, for example -120 for a header 120 px
			// tall, which moves it above the top edge.
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	//id 区分不同页面的下拉刷新,用来记录各自的上次刷新时间
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// The time is also saved when a drag ends short of release, because that case calls this
		// method too.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		// Before the first layout the params are not set yet, so there is no header to hide.
		if (headerLayoutParams != null) {
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Clearing yDown here makes a drag that reaches the top partway through measure its
		// distance from the point where the list got there.
		if (currentStatus == STATUS_REFRESHING || !isAtTop()) {
			yDown = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// If the down event was missed, the first move becomes the starting point.
			if (yDown < 0)
				yDown = event.getRawY();
			int distance = (int) (event.getRawY() - yDown);
			// Upward movement while the header is hidden is left to the list, so it scrolls
			// normally.
			if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight)
				return false;
			// With a 120 px header, a 300 px drag gives a margin of 30, which is past 0 and so
			// ready to release; a 200 px drag gives -20, still in the pull state. The finger must
			// travel more than twice the header's height.
			headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			header.setLayoutParams(headerLayoutParams);
			updateHeaderView();
			return true;
		// Every action other than down and move ends the drag, including up and cancel.
		default:
			yDown = -1;
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				// A margin of 0 shows exactly the whole header while the refresh runs.
				headerLayoutParams.topMargin = 0;
				header.setLayoutParams(headerLayoutParams);
				updateHeaderView();
				if (mListener != null)
					mListener.onRefresh();
				return true;
			}
			// A release short of the threshold hides the header through finishRefreshing.
			if (currentStatus == STATUS_PULL_TO_REFRESH)
				finishRefreshing();
			return false;
		}
	}

	private boolean isAtTop() {
		View first = listView.getChildAt(0);
		// An empty list counts as being at the top; otherwise the first item must be at position 0
		// and sit flush with the top edge.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() == 0);
	}

	private void updateHeaderView() {
		boolean refreshing = currentStatus == STATUS_REFRESHING;
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
		description.setText(refreshing ? R.string.refreshing
				: currentStatus == STATUS_RELEASE_TO_REFRESH ? R.string.release_to_refresh : R.string.pull_to_refresh);
		updateAt.setText(lastUpdateText());
	}

	private String lastUpdateText() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		// -1 means the list was never refreshed; a negative passed time means the clock is now
		// earlier than the saved time.
		long passed = System.currentTimeMillis() - lastUpdateTime;
		if (lastUpdateTime == -1)
			return getResources().getString(R.string.not_updated_yet);
		if (passed < 0)
			return getResources().getString(R.string.time_error);
		if (passed < 60 * 1000)
			return getResources().getString(R.string.updated_just_now);
		String value;
		// Integer division truncates, so 90 minutes shows as 1 hour and 47 hours shows as 1 day.
		if (passed < 60 * 60 * 1000)
			value = passed / (60 * 1000) + "分钟";
		else if (passed < 24 * 60 * 60 * 1000)
			value = passed / (60 * 60 * 1000) + "小时";
		else
			value = passed / (24 * 60 * 60 * 1000) + "天";
		return getResources().getString(R.string.updated_at, value);
	}
}
