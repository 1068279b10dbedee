/*
 * Caches curated content groups locally and pulls missing ones from the server. checkPull fetches
 * a JSON array of group ids, skips ids already stored, downloads each remaining group, and saves
 * the group with its items in one transaction. Pages are read below a groupId bound, newest first
 * and PAGE_SIZE groups at a time, then reversed to ascending order, with each group's items
 * attached in insertion order. Reading the newest page pulls from the server only when that page
 * comes back empty.
 */
package com.lansario.china10.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansario.china10.db.SQLHelper;
import com.lansario.china10.tools.Constant;
import com.lansario.china10.tools.FUNC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选内容的本地缓存与服务器拉取
 */
public class PerfectContentManage {
	public static final int PAGE_SIZE = 5;
	private SQLHelper helper;

	public PerfectContentManage(Context context) {
		helper = SQLHelper.getInstance(context);
	}

	//isMore 为 false 时取最新一页(本地没有时先从服务器拉取),为 true 时取编号 id[0] 之前的一页;都按先后排列
	public List<PerfectContentGroup> getCache(boolean isMore, Integer... id) {
		// When isMore is true, at least one id must be passed, and only the first one is used.
		int before = isMore ? id[0] : Integer.MAX_VALUE;
		List<PerfectContentGroup> groups = query(before);
		// The server is contacted here only when no group is stored below the bound, which for the
		// newest page means an empty table; this path blocks on network calls.
		if (!isMore && groups.isEmpty()) {
			checkPull();
			groups = query(before);
		}
		return groups;
	}

	//拉取服务器上本地还没有的组,保存后返回;没有时返回空列表
	public List<PerfectContentGroup> checkPull() {
		List<PerfectContentGroup> newGroups = new ArrayList<PerfectContentGroup>();
		try {
			String ids = FUNC.getByUrl(Constant.URL_NEW_PERFECT_CONTENT_GROUP_DATA);
			// A failed fetch of the id list pulls nothing and returns the empty list.
			if (ids == null)
				return newGroups;
			JSONArray array = new JSONArray(ids);
			for (int i = 0; i < array.length(); i++) {
				int groupId = array.getInt(i);
				// A stored group is never fetched again, so later server changes to it are not
				// picked up here.
				if (isKept(groupId))
					continue;
				String json = FUNC.getByUrl(Constant.URL_PERFECT_CONTENT_DATA + groupId);
				// A failed fetch skips only that group; malformed JSON throws and ends the loop,
				// but groups already saved stay saved and are not returned.
				if (json == null)
					continue;
				PerfectContentGroup group = parse(new JSONObject(json));
				save(group);
				newGroups.add(group);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newGroups;
	}

	private boolean isKept(int groupId) {
		Cursor c = helper.getReadableDatabase().rawQuery("select 1 from PerfectContentGroup where groupId = ?",
				new String[] { String.valueOf(groupId) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private PerfectContentGroup parse(JSONObject o) throws JSONException {
		// groupId is read with getInt and throws when it is missing; every other field defaults to
		// an empty string or 0.
		PerfectContentGroup group = new PerfectContentGroup(o.getInt("groupId"), o.optString("title"),
				o.optString("descrition"), o.optString("template"), o.optString("pushTime"));
		JSONArray items = o.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			group.getItems().add(new PerfectContentItem(item.optInt("groupItemId"), item.optString("descrition"),
					item.optString("title"), item.optString("picUrl"), item.optString("contentUrl"),
					item.optInt("level"), group.getGroupId()));
		}
		return group;
	}

	private void save(PerfectContentGroup group) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The transaction makes the group row and its item rows appear together or not at all;
		// insert reports failure by returning -1 rather than throwing, so such a row does not undo
		// the others.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("groupId", group.getGroupId());
			values.put("title", group.getTitle());
			values.put("descrition", group.getDescrition());
			values.put("template", group.getTemplate());
			values.put("pushTime", group.getPushTime());
			db.insert("PerfectContentGroup", null, values);
			for (PerfectContentItem item : group.getItems()) {
				values = new ContentValues();
				values.put("groupItemId", item.getGroupItemId());
				values.put("descrition", item.getDescrition());
				values.put("title", item.getTitle());
				values.put("picUrl", item.getPicUrl());
				values.put("contentUrl", item.getContentUrl());
				values.put("level", item.getLevel());
				values.put("groupId", item.getGroupId());
				db.insert("PerfectContentItem", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<PerfectContentGroup> query(int before) {
		List<PerfectContentGroup> groups = new ArrayList<PerfectContentGroup>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// With groupIds 1 to 12 and a bound of 8, this returns 7, 6, 5, 4 and 3, and the reverse
		// below gives 3 to 7.
		Cursor c = db.rawQuery("select * from PerfectContentGroup where groupId < ? order by groupId desc limit "
				+ PAGE_SIZE, new String[] { String.valueOf(before) });
		try {
			while (c.moveToNext()) {
				groups.add(new PerfectContentGroup(c.getInt(c.getColumnIndex("groupId")),
						c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("descrition")),
						c.getString(c.getColumnIndex("template")), c.getString(c.getColumnIndex("pushTime"))));
			}
		} finally {
			c.close();
		}
		for (PerfectContentGroup group : groups) {
			// Items are read with one query per group, after the group cursor is closed, in the
			// order they were inserted.
			Cursor ci = db.rawQuery("select * from PerfectContentItem where groupId = ? order by _id",
					new String[] { String.valueOf(group.getGroupId()) });
			try {
				while (ci.moveToNext()) {
					group.getItems().add(new PerfectContentItem(ci.getInt(ci.getColumnIndex("groupItemId")),
							ci.getString(ci.getColumnIndex("descrition")), ci.getString(ci.getColumnIndex("title")),
							ci.getString(ci.getColumnIndex("picUrl")), ci.getString(ci.getColumnIndex("contentUrl")),
							ci.getInt(ci.getColumnIndex("level")), group.getGroupId()));
				}
			} finally {
				ci.close();
			}
		}
		Collections.reverse(groups);
		return groups;
	}
}
