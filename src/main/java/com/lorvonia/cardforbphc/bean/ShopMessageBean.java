package com.lorvonia.cardforbphc.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Serializable shop record with code, name, address, picture URL and distance, all strings. Each
 * getter turns a null or empty field into "", so callers can bind the result to views without null
 * checks, while toString reads the raw fields and joins them with "--". Setters store values
 * unchanged.
 */
public class ShopMessageBean implements Serializable{
	
	private String shopCode;
	private String shopName;
	private String shopAddress;
	private String shopPicUrl;
	private String shopDistance;
	
	
	public ShopMessageBean() {
		
	}
	public ShopMessageBean(String shopCode, String shopName,
			String shopAddress, String shopPicUrl, String shopDistance) {
		super();
		this.shopCode = shopCode;
		this.shopName = shopName;
		this.shopAddress = shopAddress;
		this.shopPicUrl = shopPicUrl;
		this.shopDistance = shopDistance;
	}
	public String getShopCode() {
		// TextUtils.isEmpty is true for both null and "", so either one comes back as "".
		return TextUtils.isEmpty(shopCode)?"":shopCode;
	}
	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}
	public String getShopName() {
		return TextUtils.isEmpty(shopName)?"":shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopAddress() {
		return TextUtils.isEmpty(shopAddress)?"":shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public String getShopPicUrl() {
		return TextUtils.isEmpty(shopPicUrl)?"":shopPicUrl;
	}
	public void setShopPicUrl(String shopPicUrl) {
		this.shopPicUrl = shopPicUrl;
	}
	public String getShopDistance() {
		return TextUtils.isEmpty(shopDistance)?"":shopDistance;
	}
	public void setShopDistance(String shopDistance) {
		this.shopDistance = shopDistance;
	}
	/**
	 * Uses the fields directly, so unset values print as "null", e.g.
	 * "S01--null--null--null--null" after setting only the code.
	 */
	@Override
	public String toString() {
		return shopCode+"--"+shopName+"--"+shopAddress+"--"+shopPicUrl+"--"+shopDistance;
	}
	
	
	
	
	
}
