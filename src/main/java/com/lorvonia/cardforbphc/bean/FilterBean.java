/*
 * Carries four filter strings for branch searches: branch name, area, outlet type and service
 * type. It can be built empty and filled by setters, or filled at once by the four-argument
 * constructor, and toString prints every field for logging.
 */
package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

public class FilterBean implements Serializable {

	/**
	 * 网点名称
	 */
	private String branchName;

	/**
	 * 所在区域
	 */
	private String cityProper;

	/**
	 * 网点类型
	 */
	private String outletType;

	/**
	 * 服务类型
	 */
	private String servieType;

	public FilterBean() {
	}

	/**
	 * Arguments go in field order: name, area, outlet type, service type.
	 */
	public FilterBean(String branchName, String cityProper, String outletType,
			String servieType) {
		super();
		this.branchName = branchName;
		this.cityProper = cityProper;
		this.outletType = outletType;
		this.servieType = servieType;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getCityProper() {
		return cityProper;
	}

	public void setCityProper(String cityProper) {
		this.cityProper = cityProper;
	}

	public String getOutletType() {
		return outletType;
	}

	public void setOutletType(String outletType) {
		this.outletType = outletType;
	}

	public String getServieType() {
		return servieType;
	}

	public void setServieType(String servieType) {
		this.servieType = servieType;
	}

	/**
	 * Null fields print as "null", e.g. FilterBean [branchName=A, cityProper=B, outletType=null,
	 * servieType=C].
	 */
	@Override
	public String toString() {
		return "FilterBean [branchName=" + branchName + ", cityProper="
				+ cityProper + ", outletType=" + outletType + ", servieType="
				+ servieType + "]";
	}

}
