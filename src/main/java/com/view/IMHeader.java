/*
 * Message header sent with each request: the command name, credentials and session ticket, user
 * type, caller number and confirmation settings, plus card-exchange fields and a cache sequence.
 * ImSendThread overwrites command with sendmessage2 before each send, so whatever command a queued
 * header held is replaced. All fields are plain values read and written through getters and
 * setters, with no checks on the codes.
 */
package com.view;

import java.io.Serializable;

@SuppressWarnings("serial")
public class IMHeader implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String command; // 消息类型
	private String authorization; // Base64（手机号:密码）[为空表示无需认证]
	private String sessionticket; // 接口请求唯一凭证（登录成功后返回客户端保存，以后都使用此的）
	private int imtype; // 请求用户类型
						// 0:移动用户（默认）1:固网（IpPhone）或网络（Web）用户2:机器人
	private String hosttel; // 主叫移动号码【手机号】
	private int msgflag; // 消息发送标志 0:顾问收到消息不需要确认1:顾问收到消息需要确认


	private String recallurl; // 消息确认回调地址【当MsgFlag=1时，需要提供确认回调地址】
	private String hostimnumber; // IM号码
	/**
	 * Held as long although only the codes 1 and 2 are listed.
	 */
	private long datatype ;//数据类型 1:text  2:xml
	
	private long msgtype;//客户消息类型  1：消息   2：通知
	private long type; //名片交换类型  1：发送    2：接受
	private long result;//名片交换操作结果   0:成功   1：失败
	private String reason;//名片交换操作结果信息
	/**
	 * Has no comment or rule in this class; it is copied in and out unchanged.
	 */
	private long cachesequence;

	/**
	 * All strings start null and numbers 0, so imtype means a mobile user and msgflag means no
	 * confirmation until set.
	 */
	public IMHeader() {
	}


	/**
	 * The parameter order differs from the field order: msgflag is the sixth argument and datatype
	 * the ninth, so callers must pass by this signature, not by field layout.
	 */
	public IMHeader(String command, String authorization,
			String sessionticket, int imtype, String hosttel, int msgflag,
			String recallurl, String hostimnumber, long datatype,
			long msgtype, long type, long result, String reason,long cachesequence) {
		super();
		this.command = command;
		this.authorization = authorization;
		this.sessionticket = sessionticket;
		this.imtype = imtype;
		this.hosttel = hosttel;
		this.datatype = datatype;
		this.msgflag = msgflag;
		this.recallurl = recallurl;
		this.hostimnumber = hostimnumber;
		this.msgtype = msgtype;
		this.type = type;
		this.result = result;
		this.reason = reason;
		this.cachesequence = cachesequence;

	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getSessionticket() {
		return sessionticket;
	}

	public void setSessionticket(String sessionticket) {
		this.sessionticket = sessionticket;
	}

	public int getImtype() {
		return imtype;
	}

	public void setImtype(int imtype) {
		this.imtype = imtype;
	}

	public String getHosttel() {
		return hosttel;
	}

	public void setHosttel(String hosttel) {
		this.hosttel = hosttel;
	}

	public int getMsgflag() {
		return msgflag;
	}

	public void setMsgflag(int msgflag) {
		this.msgflag = msgflag;
	}

	public String getRecallurl() {
		return recallurl;
	}

	public void setRecallurl(String recallurl) {
		this.recallurl = recallurl;
	}

	public String getHostimnumber() {
		return hostimnumber;
	}

	public void setHostimnumber(String hostimnumber) {
		this.hostimnumber = hostimnumber;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public long getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(long msgtype) {
		this.msgtype = msgtype;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public long getResult() {
		return result;
	}

	public void setResult(long result) {
		this.result = result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}


	public long getCachesequence() {
		return cachesequence;
	}


	public void setCachesequence(long cachesequence) {
		this.cachesequence = cachesequence;
	}


	public long getDatatype() {
		return datatype;
	}


	public void setDatatype(long datatype) {
		this.datatype = datatype;
	}

}
