/*
 * Holds one operation guide entry as four strings: id, title, content and serial number. The JSON
 * constructor reads each key only if it is present, so a missing key or a null object leaves that
 * field as an empty string rather than null. Setters and getters pass values through unchanged.
 */
package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideBean implements Serializable {
	/**
	 * 操作指南ID
	 */
	private String OPERATING_GUIDE_ID;
	/**
	 * 操作标题
	 */
	private String OPERATETITLE;
	/**
	 * 内容
	 */
	private String CONTENT;
	/**
	 * 序号
	 */
	private String SERIAL_NO;

	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public GuideBean() {
	}

	/**
	 * Fields are assigned in order inside one try, so if a getString throws, the fields after it
	 * stay null; e.g. a failure on OPERATETITLE leaves OPERATING_GUIDE_ID set and OPERATETITLE,
	 * CONTENT and SERIAL_NO null.
	 */
	public GuideBean(JSONObject jsonObject) {
		try {
			OPERATING_GUIDE_ID = jsonObject != null
					&& jsonObject.has("OPERATING_GUIDE_ID") ? jsonObject
					.getString("OPERATING_GUIDE_ID") : "";
			OPERATETITLE = jsonObject != null
					&& jsonObject.has("OPERATETITLE") ? jsonObject
					.getString("OPERATETITLE") : "";
			CONTENT = jsonObject != null && jsonObject.has("CONTENT") ? jsonObject
					.getString("CONTENT") : "";
			SERIAL_NO = jsonObject != null && jsonObject.has("SERIAL_NO") ? jsonObject
					.getString("SERIAL_NO") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getOPERATING_GUIDE_ID() {
		return OPERATING_GUIDE_ID;
	}

	public void setOPERATING_GUIDE_ID(String oPERATING_GUIDE_ID) {
		OPERATING_GUIDE_ID = oPERATING_GUIDE_ID;
	}

	public String getOPERATETITLE() {
		return OPERATETITLE;
	}

	public void setOPERATETITLE(String oPERATETITLE) {
		OPERATETITLE = oPERATETITLE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getSERIAL_NO() {
		return SERIAL_NO;
	}

	public void setSERIAL_NO(String sERIAL_NO) {
		SERIAL_NO = sERIAL_NO;
	}
}
