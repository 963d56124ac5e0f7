/*
 * Data holder for one stored push message, with getters and setters and a one-line toString for
 * logging.
 */
package com.pelderio.smartvideophone.gfsl.pushmsg;

public class HK_PushMessage {

	public HK_PushMessage() {

	}

	/**
	 * Fields that are never set keep these defaults: -1 for id and seque, "0" for msgstatus, and
	 * empty strings elsewhere.
	 */
	private int id = -1;

	private int seque = -1;

	private String date = "";

	private String msgtype = "";

	private String msgtag = "";

	private String url = ""; // 连接url

	private String msgstatus = "0"; // 消息查看状态

	/**
	 * HK_PushMessageComUI groups stored messages by this value, one list row per distinct msgcom.
	 */
	private String msgcom = ""; // 短信 事件 对系统名称等 相应的标签
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSeque() {
		return seque;
	}

	public void setSeque(int seque) {
		this.seque = seque;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsgtag() {
		return msgtag;
	}

	public void setMsgtag(String msgtag) {
		this.msgtag = msgtag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMsgstatus() {
		return msgstatus;
	}

	public void setMsgstatus(String msgstatus) {
		this.msgstatus = msgstatus;
	}

	public String getMsgcom() {
		return msgcom;
	}

	public void setMsgcom(String msgcom) {
		this.msgcom = msgcom;
	}

	@Override
	public String toString() {

		// Yields text such as "5 seque-3 date-..." with each field after its label; an empty
		// string leaves its label bare.
		String s = id + " seque-" + seque + " date-" + date + " msgtype-"
				+ msgtype + " msgtag-" + msgtag + " url-" + url + " msgstatus-"
				+ msgstatus + " msgcom-" + msgcom;

		return s;
	}

}
