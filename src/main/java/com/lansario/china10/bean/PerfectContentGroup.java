/*
 * Holder for one pushed group of curated content and its items. The group fields are fixed at
 * construction, while the item list starts empty and is filled by whoever builds the group, from
 * JSON or from the database. getItems returns the live list itself.
 */
package com.lansario.china10.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组推送的精选内容:PerfectContentGroup 表的一行与它的条目
 */
public class PerfectContentGroup {
	private int groupId;
	private String title;
	private String descrition;
	private String template;
	/**
	 * Stored as text and passed to DateParseUtil.getTime for display.
	 */
	private String pushTime; //推送时间(秒)
	private List<PerfectContentItem> items = new ArrayList<PerfectContentItem>();

	public PerfectContentGroup(int groupId, String title, String descrition, String template, String pushTime) {
		this.groupId = groupId;
		this.title = title;
		this.descrition = descrition;
		this.template = template;
		this.pushTime = pushTime;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescrition() {
		return descrition;
	}

	public String getTemplate() {
		return template;
	}

	public String getPushTime() {
		return pushTime;
	}

	public List<PerfectContentItem> getItems() {
		return items;
	}
}
