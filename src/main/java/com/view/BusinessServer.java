/*
 * Serializable envelope for one IM exchange, bundling the user profile, header, one or many
 * messages, file data, domain, state, download text, cache size and ip. ImSendThread takes these
 * from the send queue, sets state to 2 and the header command to sendmessage2, then packs and
 * posts them. get returns one shared instance, created on the first call with all parts filled by
 * empty objects.
 */
package com.view;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public class BusinessServer implements Serializable {
	private static final long serialVersionUID = 1L;
	private UserInfo userinfo;//登录消息体
	private IMHeader header;//消息头
	private Messagedata messagedata;
	private List<Messagedata> messagedataList;
	private Filedata filedata;
	private FiledataView filedataView;
	private String domain;//domain
	private int state;//缓存标志状态0:可发送1，缓存2，发送中
	private String download;
	private long cachesize;
	/**
	 * Leaves every part null and state at 0.
	 */
	public BusinessServer() {}
	
	/**
	 * Set only through setIp; neither constructor touches it, so it starts null.
	 */
	private String ip;
	
	/**
	 * Stores each reference as passed, without copies, so later changes to the list or parts show
	 * through; ip stays null.
	 */
	public BusinessServer(UserInfo userinfo, IMHeader header,
			Messagedata messagedata, List<Messagedata> messagedataList,
			Filedata filedata,FiledataView filedataView, String domain, int state, String download,
			long cachesize) {
		super();
		this.userinfo = userinfo;
		this.header = header;
		this.messagedata = messagedata;
		this.messagedataList = messagedataList;
		this.filedata = filedata;
		this.filedataView = filedataView;
		this.domain = domain;
		this.state = state;
		this.download = download;
		this.cachesize = cachesize;
	}

	private static BusinessServer sBusinessServer;

	/**
	 * The first call builds the instance with flag 1, so getHeader and the other parts return
	 * objects, not null. Later calls return that same instance, and c is never read.
	 */
	public static BusinessServer get(Context c) {

		if (sBusinessServer == null) {
			sBusinessServer = new BusinessServer(1);
		}
		return sBusinessServer;
	}


	/**
	 * Only flag 1 fills the parts with empty objects; any other value leaves them all null.
	 */
	public BusinessServer(int flag){

		if (flag == 1) {
			userinfo = new UserInfo();
			header = new IMHeader();
			messagedata = new Messagedata();
			filedata = new Filedata();
			filedataView = new FiledataView();
		}
	}
	public UserInfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
	public IMHeader getHeader() {
		return header;
	}
	public void setHeader(IMHeader header) {
		this.header = header;
	}
	public Messagedata getMessagedata() {
		return messagedata;
	}
	public void setMessagedata(Messagedata messagedata) {
		this.messagedata = messagedata;
	}
	public Filedata getFiledata() {
		return filedata;
	}
	public void setFiledata(Filedata filedata) {
		this.filedata = filedata;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

	public FiledataView getFiledataView() {
		return filedataView;
	}

	public void setFiledataView(FiledataView filedataView) {
		this.filedataView = filedataView;
	}

	public List<Messagedata> getMessagedataList() {
		return messagedataList;
	}

	public void setMessagedataList(List<Messagedata> messagedataList) {
		this.messagedataList = messagedataList;
	}

	public long getCachesize() {
		return cachesize;
	}

	public void setCachesize(long cachesize) {
		this.cachesize = cachesize;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
}
