/*
 * Holds one cached message as plain properties: its sequence number, command code, message type,
 * send flag, date and content. Each setter stores its value unchanged, and each getter returns the
 * stored field.
 */
package com.view;

import java.io.Serializable;

/**
 * One request of a getcache2 reply, as DomXmlTool reads it.
 */
public class BusinessMsg implements Serializable {
	/**
	 * The version id is fixed, so serialized instances stay readable after compatible field
	 * changes. Changing the id makes instances serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private long sequence;//缓存消息的流水号
	private String command;//命令码
	private int messagetype;//消息类型
	private int msgflag;//消息发送标志
	private String datetime;//消息日期
	private String message;//消息内容

	public long getSequence() {
		return sequence;
	}

	public void setSequence(long sequence) {
		this.sequence = sequence;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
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

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
