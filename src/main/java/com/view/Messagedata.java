/*
 * One chat message: its command, cache sequence, date, content, type, confirmation flag, sender,
 * picture path, recording length, reply path, record id and user id. UploadUtil reads message as a
 * path once every uploading_ is removed, then writes responsePath as the server's url, or
 * loadingFail on failure. Every field is a plain value set and read through getters and setters.
 */
package com.view;

import java.io.Serializable;

public class Messagedata implements Serializable {
	private static final long serialVersionUID = 1L;
	private String command;//命令码
	private long cachesequence;//缓存消息的流水号

	private String datetime;//消息日期
	private String message;//消息内容
	private int messagetype;//消息类型:1: 文本（结构体），2：非文本（json），3：url 方式
	private int msgflag;//消息发送标志：0:顾问收到消息不需要确认1:顾问收到消息需要确认	
	/**
	 * Kept as a String, so the 0 and 1 codes are compared as text.
	 */
	private String sender;//发送者标志 0 客户 1：顾问
	private String picPath;//上传的图片地址
	/**
	 * A float; nothing here states its unit.
	 */
	private float recordtime;//录音时长
	private String responsePath;//重传后的路径
	private int recordId;
	private String userId;//用来记录当前对话用户的id
	
	/**
	 * Leaves strings null and numbers 0.
	 */
	public Messagedata() {
	}
	
	/**
	 * Sets ten fields in this argument order: message first, command second, cachesequence sixth.
	 * recordId and userId are not taken here and keep their defaults, 0 and null.
	 */
	public Messagedata(String message, String command, String datetime,
			int msgflag, int messagetype,long cachesequence,String sender, String picPath,float recordtime,String responsePath) {
		super();
		this.message = message;
		this.command = command;
		this.datetime = datetime;
		this.msgflag = msgflag;
		this.messagetype = messagetype;
		this.cachesequence = cachesequence;
		this.sender = sender;
		this.picPath = picPath;
		this.setRecordtime(recordtime);
		this.responsePath = responsePath;
	}
	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}


	public int getMessagetype() {
		return messagetype;
	}


	public void setMessagetype(int messagetype) {
		this.messagetype = messagetype;
	}


	public int getMsgflag() {
		return msgflag;
	}


	public void setMsgflag(int msgflag) {
		this.msgflag = msgflag;
	}


	public String getCommand() {
		return command;
	}


	public void setCommand(String command) {
		this.command = command;
	}


	public long getCachesequence() {
		return cachesequence;
	}


	public void setCachesequence(long cachesequence) {
		this.cachesequence = cachesequence;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public float getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(float recordtime) {
		this.recordtime = recordtime;
	}

	public String getResponsePath() {
		return responsePath;
	}

	public void setResponsePath(String responsePath) {
		this.responsePath = responsePath;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	
	
}
