/*
 * Backs a chat list whose rows are either messages or plain hint strings, kept together in one
 * list. A batch of messages can be added at the top or bottom, and a hint only at the bottom; each
 * change refreshes the list. Each row picks one of three view types from its item: hints are
 * centered, messages with isMyMsg 1 go on the right, and all other messages go on the left. The
 * first and last message ids give the local _id bounds of what is shown, or 0 when no message is
 * shown.
 */
package com.lansario.china10.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansario.china10.R;
import com.lansario.china10.bean.MsgGroup;
import com.lansario.china10.tools.DateParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表:用户自己的消息在右边,编辑的消息在左边,提示语在中间
 */
public class TestMsgAdapter extends BaseAdapter {
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private static final int TYPE_CENTER = 2;
	private LayoutInflater inflater;
	/**
	 * Any element that is not a MsgGroup is cast to String when drawn, so strings are the only
	 * other type allowed here.
	 */
	private List<Object> items = new ArrayList<Object>(); //MsgGroup 或提示语

	public TestMsgAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	//top 为 true 时加到顶部,否则加到底部
	public void addContentItem(List<MsgGroup> groups, boolean top) {
		// The batch keeps its own order; with top set, it goes before all existing rows, hints
		// included.
		items.addAll(top ? 0 : items.size(), groups);
		notifyDataSetChanged();
	}

	//在底部加一行居中的提示语
	public void addContentItem(String text) {
		items.add(text);
		notifyDataSetChanged();
	}

	public int getFirstGroupId() {
		// Hint strings are skipped, so the id is that of the first message and not of the first
		// row.
		for (Object item : items)
			if (item instanceof MsgGroup)
				return ((MsgGroup) item).get_id();
		return 0;
	}

	public int getLastGroupId() {
		for (int i = items.size() - 1; i >= 0; i--)
			if (items.get(i) instanceof MsgGroup)
				return ((MsgGroup) items.get(i)).get_id();
		return 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three TYPE constants, so the list hands back a recycled view only to rows
		// of the same type; getView depends on this when it reuses a view without checking its
		// layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = items.get(position);
		if (!(item instanceof MsgGroup))
			return TYPE_CENTER;
		return ((MsgGroup) item).getIsMyMsg() == 1 ? TYPE_RIGHT : TYPE_LEFT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Object item = items.get(position);
		if (type == TYPE_CENTER) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.msg_text_center, parent, false);
			((TextView) convertView.findViewById(R.id.tv_push_time)).setText((String) item);
			return convertView;
		}
		// Left and right rows use different layouts with different view ids, so each id below is
		// chosen with the same mine flag that chose the layout.
		MsgGroup group = (MsgGroup) item;
		boolean mine = type == TYPE_RIGHT;
		if (convertView == null)
			convertView = inflater.inflate(mine ? R.layout.msg_text_right : R.layout.msg_text_left, parent, false);
		((TextView) convertView.findViewById(mine ? R.id.tv_send_time : R.id.tv_push_time))
				.setText(DateParseUtil.getTime(group.getAddtime()));
		((TextView) convertView.findViewById(mine ? R.id.tv_my_content : R.id.tv_admin_content))
				.setText(group.getContent());
		return convertView;
	}
}
