/*
 * Shows one row per pushed group of curated content: the push time, then an inner layout that is
 * rebuilt on every getView with one child view per item. Items of level 0 use the large-image
 * layout, and any other level uses the small one. Tapping an item opens the detail screen with
 * that item's content url. Groups are added at the top or bottom in the order given, and
 * getFirstGroupId returns the id of the top row, or 0 when there are no rows.
 */
package com.lansario.china10.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansario.china10.App;
import com.lansario.china10.DetailActivity_;
import com.lansario.china10.R;
import com.lansario.china10.bean.PerfectContentGroup;
import com.lansario.china10.bean.PerfectContentItem;
import com.lansario.china10.tools.DateParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选列表:每组一行,先是推送时间,再是各条内容(0 级大图,1 级小图)
 */
public class TestPerfectAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PerfectContentGroup> groups = new ArrayList<PerfectContentGroup>();

	public TestPerfectAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	//top 为 true 时加到顶部,否则加到底部
	public void addContentItem(List<PerfectContentGroup> list, boolean top) {
		// With top set, the whole list goes before the existing groups and keeps its own order.
		groups.addAll(top ? 0 : groups.size(), list);
		notifyDataSetChanged();
	}

	public int getFirstGroupId() {
		return groups.isEmpty() ? 0 : groups.get(0).getGroupId();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are group ids rather than positions.
		return groups.get(position).getGroupId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.test_perfect_item, parent, false);
		PerfectContentGroup group = groups.get(position);
		((TextView) convertView.findViewById(R.id.tv_test_push_time)).setText(DateParseUtil.getTime(group.getPushTime()));
		LinearLayout itemsLayout = (LinearLayout) convertView.findViewById(R.id.ll_test_perfect_content_group);
		// A recycled row still holds the item views of the group it showed before; without this
		// clear they would pile up under the new group's items.
		itemsLayout.removeAllViews();
		for (final PerfectContentItem item : group.getItems()) {
			// Only level 0 counts as big, so a level of 2 or more also gets the small layout; each
			// layout has its own view ids, which is why every id lookup depends on the same flag.
			boolean big = item.getLevel() == 0;
			View view = inflater.inflate(big ? R.layout.test_content_item_level_0 : R.layout.test_content_item_level_1,
					itemsLayout, false);
			((TextView) view.findViewById(big ? R.id.tv_test_perfect_content_title : R.id.tv_test_perfect_content_title1))
					.setText(item.getTitle());
			ImageView image = (ImageView) view.findViewById(big ? R.id.iv_test_perfect_content_img
					: R.id.iv_test_perfect_content_img1);
			// Image loading is left to the shared App.imageLoader, which fills the view from the
			// picture url.
			App.imageLoader.displayImage(item.getPicUrl(), image);
			// Each listener captures its own final item, so every view opens its own content url
			// and not the last one in the loop.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailActivity_.class);
					intent.putExtra("url", item.getContentUrl());
					context.startActivity(intent);
				}
			});
			itemsLayout.addView(view);
		}
		return convertView;
	}
}
