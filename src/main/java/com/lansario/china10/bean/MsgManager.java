/*
 * Keeps chat messages in the local MsgGroup table and exchanges them with the server. Pages are
 * read newest first by local _id, PAGE_SIZE at a time, then reversed so each page runs from oldest
 * to newest. Server replies are parsed from a JSON array, saved, and given local ids by saveMsg.
 * Fetching new messages starts after the highest server id stored among editor messages, unless
 * the caller passes an id.
 */
package com.lansario.china10.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansario.china10.db.SQLHelper;
import com.lansario.china10.tools.Constant;
import com.lansario.china10.tools.FUNC;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息的本地缓存与服务器收发
 */
public class MsgManager {
	public static final int PAGE_SIZE = 10;
	private SQLHelper helper;

	public MsgManager(Context context) {
		helper = SQLHelper.getInstance(context);
	}

	//isMore 为 false 时取最新一页,为 true 时取本地编号 id 之前的一页;都按时间先后排列
	public List<MsgGroup> getCache(boolean isMore) {
		// With Integer.MAX_VALUE as the bound, every local id qualifies, so this gives the newest
		// page whatever isMore is.
		return getCache(isMore, Integer.MAX_VALUE);
	}

	public List<MsgGroup> getCache(boolean isMore, int id) {
		List<MsgGroup> groups = new ArrayList<MsgGroup>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// With local ids 1 to 25 and id 16, the query returns 15 down to 6, and the reverse below
		// turns this into 6 to 15.
		Cursor c = db.rawQuery("select * from MsgGroup where _id < ? order by _id desc limit " + PAGE_SIZE,
				new String[] { String.valueOf(isMore ? id : Integer.MAX_VALUE) });
		try {
			while (c.moveToNext()) {
				groups.add(new MsgGroup(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("userid")),
						c.getString(c.getColumnIndex("id")), c.getString(c.getColumnIndex("adminid")),
						c.getString(c.getColumnIndex("status")), c.getString(c.getColumnIndex("addtime")),
						c.getString(c.getColumnIndex("contentid")), c.getString(c.getColumnIndex("content")),
						c.getInt(c.getColumnIndex("isMyMsg"))));
			}
		} finally {
			c.close();
		}
		Collections.reverse(groups);
		return groups;
	}

	//保存消息,并记下每条的本地编号
	public void saveMsg(List<MsgGroup> groups) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (MsgGroup group : groups) {
			ContentValues values = new ContentValues();
			values.put("userid", group.getUserid());
			values.put("id", group.getId());
			values.put("adminid", group.getAdminid());
			values.put("contentid", group.getContentid());
			values.put("content", group.getContent());
			values.put("addtime", group.getAddtime());
			values.put("isMyMsg", group.getIsMyMsg());
			values.put("status", group.getStatus());
			// SQLiteDatabase.insert returns -1 on failure, so a message that fails to save gets
			// _id -1; each row is its own insert, with no shared transaction.
			group.set_id((int) db.insert("MsgGroup", null, values));
		}
	}

	//把用户的消息发到服务器,返回服务器的回复;没有回复或发送失败时返回 null
	public List<MsgGroup> sendToServer(MsgGroup group) {
		try {
			String url = Constant.URL_SEND_MSG + "&content=" + URLEncoder.encode(group.getContent(), "UTF-8")
					+ "&addtime=" + group.getAddtime();
			// Only the server's reply is saved here; the message being sent is not written by this
			// method, and an empty reply is reported the same way as a failure.
			List<MsgGroup> reply = parse(FUNC.getByUrl(url));
			if (reply.isEmpty())
				return null;
			saveMsg(reply);
			return reply;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//取服务器编号 lastId 之后的新消息并保存;lastId 为 -1 时取本地最新的编号
	public List<MsgGroup> getNewMsg(int lastId) {
		if (lastId == -1) {
			SQLiteDatabase db = helper.getReadableDatabase();
			// id is cast because it is stored as text, and max over text would compare letters, so
			// "9" would beat "10"; isMyMsg 0 limits the search to messages from the server.
			Cursor c = db.rawQuery("select max(cast(id as integer)) from MsgGroup where isMyMsg = 0", null);
			try {
				// An aggregate query returns one row even when nothing matches, so the 0 fallback
				// applies only when the cursor has no row at all.
				lastId = c.moveToFirst() ? c.getInt(0) : 0;
			} finally {
				c.close();
			}
		}
		try {
			// A failed fetch returns null, which parse treats as an empty array, so nothing is
			// saved and the result is an empty list.
			List<MsgGroup> groups = parse(FUNC.getByUrl(Constant.URL_GET_MSG + "&id=" + lastId));
			saveMsg(groups);
			return groups;
		} catch (JSONException e) {
			e.printStackTrace();
			return new ArrayList<MsgGroup>();
		}
	}

	//服务器的消息都是编辑发来的
	private List<MsgGroup> parse(String json) throws JSONException {
		List<MsgGroup> groups = new ArrayList<MsgGroup>();
		JSONArray array = new JSONArray(json == null ? "[]" : json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// Missing fields default to "0" or, for id, addtime and content, to an empty string;
			// _id is 0 until saved, and isMyMsg is 0 so every server message is shown as coming
			// from an editor.
			groups.add(new MsgGroup(0, o.optString("userid", "0"), o.optString("id"), o.optString("adminid", "0"),
					o.optString("status", "0"), o.optString("addtime"), o.optString("contentid", "0"),
					o.optString("content"), 0));
		}
		return groups;
	}
}
