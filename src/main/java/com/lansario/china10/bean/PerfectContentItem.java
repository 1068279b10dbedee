/*
 * Holder for one entry of a curated content group that mirrors a row of the PerfectContentItem
 * table; every field is set once in the constructor. groupId repeats the owning group's id so the
 * row can be saved and later queried by group.
 */
package com.lansario.china10.bean;

/**
 * 精选内容的一条:PerfectContentItem 表的一行
 */
public class PerfectContentItem {
	private int groupItemId;
	private String descrition;
	private String title;
	private String picUrl;
	private String contentUrl;
	/**
	 * Any value other than 0 is drawn with the small-image layout.
	 */
	private int level; //0:大图 1:小图
	private int groupId;

	public PerfectContentItem(int groupItemId, String descrition, String title, String picUrl,
			String contentUrl, int level, int groupId) {
		this.groupItemId = groupItemId;
		this.descrition = descrition;
		this.title = title;
		this.picUrl = picUrl;
		this.contentUrl = contentUrl;
		this.level = level;
		this.groupId = groupId;
	}

	public int getGroupItemId() {
		return groupItemId;
	}

	public String getDescrition() {
		return descrition;
	}

	public String getTitle() {
		return title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public int getLevel() {
		return level;
	}

	public int getGroupId() {
		return groupId;
	}
}
