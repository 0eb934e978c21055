/*
 * Holds one cache entry as an id string, a content string and a Date, with plain getters and
 * setters and no checks.
 */
package com.lorvonia.cardforbphc.bean;

import java.util.Date;

public class CacheBean {

	/**
	 * 缓存ID
	 */
	private String CacheId;

	/**
	 * 缓存内容
	 */
	private String CacheContent;

	/**
	 * 缓存日期
	 */
	private Date CacheDate;

	public String getCacheId() {
		return CacheId;
	}

	public void setCacheId(String cacheId) {
		CacheId = cacheId;
	}

	public String getCacheContent() {
		return CacheContent;
	}

	public void setCacheContent(String cacheContent) {
		CacheContent = cacheContent;
	}

	/**
	 * Returns the stored Date object itself, so changing it changes this entry.
	 */
	public Date getCacheDate() {
		return CacheDate;
	}

	public void setCacheDate(Date cacheDate) {
		CacheDate = cacheDate;
	}

}
