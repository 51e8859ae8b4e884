/*
 * Profile of the IM customer: IM number, nickname, gender code, birthday, city, ip and manager.
 * Every field is a String, so the gender code and birthday are kept as text and never checked or
 * parsed here. The class only stores values through its constructors and setters and hands them
 * back through its getters.
 */
package com.view;

import java.io.Serializable;

public class UserInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String custimnumber;//客户IM号码
	private String imUserNick;//用户昵称
	private String imUserGender;//0男性 1女性 2未公开性别
	private String imUserBirthday;//用户生日
	private String imUserCityId;//用户所在城市
	private String imUserip;
	private String manager;

	/**
	 * Leaves all seven fields null.
	 */
	public UserInfo(){}

	/**
	 * Assigns the seven values in the same order as the fields are declared.
	 */
	public UserInfo(String custimnumber, String imUserNick,
			String imUserGender, String imUserBirthday, String imUserCityId,
			String imUserip, String manager) {
		this.custimnumber = custimnumber;
		this.imUserNick = imUserNick;
		this.imUserGender = imUserGender;
		this.imUserBirthday = imUserBirthday;
		this.imUserCityId = imUserCityId;
		this.imUserip = imUserip;
		this.manager = manager;
	}

	public String getCustimnumber() {
		return custimnumber;
	}

	public void setCustimnumber(String custimnumber) {
		this.custimnumber = custimnumber;
	}

	public String getImUserNick() {
		return imUserNick;
	}

	public void setImUserNick(String imUserNick) {
		this.imUserNick = imUserNick;
	}

	public String getImUserGender() {
		return imUserGender;
	}

	public void setImUserGender(String imUserGender) {
		this.imUserGender = imUserGender;
	}

	public String getImUserBirthday() {
		return imUserBirthday;
	}

	public void setImUserBirthday(String imUserBirthday) {
		this.imUserBirthday = imUserBirthday;
	}

	public String getImUserCityId() {
		return imUserCityId;
	}

	public void setImUserCityId(String imUserCityId) {
		this.imUserCityId = imUserCityId;
	}

	public String getImUserip() {
		return imUserip;
	}

	public void setImUserip(String imUserip) {
		this.imUserip = imUserip;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

}
