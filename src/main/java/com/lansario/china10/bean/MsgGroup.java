/*
 * Plain holder for one chat message that mirrors a row of the MsgGroup table; every field but _id
 * is fixed at construction. Messages parsed from the server carry _id 0 until saveMsg stores the
 * row id that insert returns.
 */
package com.lansario.china10.bean;

/**
 * 一条消息:MsgGroup 表的一行
 */
public class MsgGroup {
	/**
	 * Local row id; pages are cut by comparing against this value.
	 */
	private int _id; //本地编号
	private String userid;
	private String id; //服务器编号
	private String adminid;
	private String status;
	private String addtime; //发送时间(秒)
	private String contentid;
	private String content;
	/**
	 * Any other value, including the 0 given to every parsed server message, is drawn on the left.
	 */
	private int isMyMsg; //1:用户自己发的消息

	public MsgGroup(int _id, String userid, String id, String adminid, String status,
			String addtime, String contentid, String content, int isMyMsg) {
		this._id = _id;
		this.userid = userid;
		this.id = id;
		this.adminid = adminid;
		this.status = status;
		this.addtime = addtime;
		this.contentid = contentid;
		this.content = content;
		this.isMyMsg = isMyMsg;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUserid() {
		return userid;
	}

	public String getId() {
		return id;
	}

	public String getAdminid() {
		return adminid;
	}

	public String getStatus() {
		return status;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getContentid() {
		return contentid;
	}

	public String getContent() {
		return content;
	}

	public int getIsMyMsg() {
		return isMyMsg;
	}
}
