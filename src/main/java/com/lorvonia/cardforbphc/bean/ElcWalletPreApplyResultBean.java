/*
 * Serializable holder for five strings that come back together: a date string, consumeseq,
 * applyseq, a voucher number and mac2. Each is read and written through a plain getter and setter;
 * nothing is parsed, checked or derived, so callers get back exactly what was set, including null.
 */
package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

/**
 * 电子钱包的预支付返回结果
 * 
 * @ClassName: ElcWalletPreApplyResultBean
 */
public class ElcWalletPreApplyResultBean implements Serializable {

	/**
	 * A fixed id of 1 keeps serialized results readable while fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 当前时间
	 */
	private String strDate;
	private String consumeseq;
	private String applyseq;
	/**
	 * 凭证号
	 */
	private String outwarrantid;
	private String mac2;

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	public String getConsumeseq() {
		return consumeseq;
	}

	public void setConsumeseq(String consumeseq) {
		this.consumeseq = consumeseq;
	}

	public String getApplyseq() {
		return applyseq;
	}

	public void setApplyseq(String applyseq) {
		this.applyseq = applyseq;
	}

	public String getOutwarrantid() {
		return outwarrantid;
	}

	public void setOutwarrantid(String outwarrantid) {
		this.outwarrantid = outwarrantid;
	}

	public String getMac2() {
		return mac2;
	}

	public void setMac2(String mac2) {
		this.mac2 = mac2;
	}

}
