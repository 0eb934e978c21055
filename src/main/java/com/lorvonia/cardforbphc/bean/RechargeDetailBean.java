/*
 * Serializable row for a recharge record holding seven strings (a calendar string, card number,
 * amount, method, account, source and date) plus a group flag. It is built empty and filled by
 * setters, or filled at once by the seven-argument constructor. The constructor does not set the
 * group flag, so that flag changes only through setGroup. Getters return exactly what was stored,
 * null included.
 */
package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

public class RechargeDetailBean implements Serializable{

	/**
	 * Starts false; neither constructor touches it.
	 */
	private boolean group;
	private String calendarString;
	private String rechargeCardNo;
	private String rechargeMoney;
	private String rechargeMethod;
	private String rechargeAc;
	private String rechargeFrom;
	private String rechargeDate;
	
	public RechargeDetailBean() {

	}
	
	/**
	 * The parameter order differs from the field order: rechargeFrom comes before rechargeAc here,
	 * so callers passing by position must match this list, not the field list.
	 */
	public RechargeDetailBean(String calendarString, String rechargeCardNo, String rechargeMoney,
			String rechargeMethod, String rechargeFrom, String rechargeAc,
			String rechargeDate) {
		super();
		this.calendarString=calendarString;
		this.rechargeCardNo = rechargeCardNo;
		this.rechargeMoney = rechargeMoney;
		this.rechargeMethod = rechargeMethod;
		this.rechargeAc = rechargeAc;
		this.rechargeFrom = rechargeFrom;
		this.rechargeDate = rechargeDate;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public String getCalendarString() {
		return calendarString;
	}

	public void setCalendarString(String calendarString) {
		this.calendarString = calendarString;
	}

	public String getRechargeCardNo() {
		return rechargeCardNo;
	}

	public void setRechargeCardNo(String rechargeCardNo) {
		this.rechargeCardNo = rechargeCardNo;
	}

	public String getRechargeMoney() {
		return rechargeMoney;
	}

	public void setRechargeMoney(String rechargeMoney) {
		this.rechargeMoney = rechargeMoney;
	}

	public String getRechargeMethod() {
		return rechargeMethod;
	}

	public void setRechargeMethod(String rechargeMethod) {
		this.rechargeMethod = rechargeMethod;
	}

	public String getRechargeAc() {
		return rechargeAc;
	}

	public void setRechargeAc(String rechargeAc) {
		this.rechargeAc = rechargeAc;
	}

	public String getRechargeFrom() {
		return rechargeFrom;
	}

	public void setRechargeFrom(String rechargeFrom) {
		this.rechargeFrom = rechargeFrom;
	}

	public String getRechargeDate() {
		return rechargeDate;
	}

	public void setRechargeDate(String rechargeDate) {
		this.rechargeDate = rechargeDate;
	}

}
