/*
 * Serializable row for one card transaction, holding eight strings: rank number, date, month
 * group, card number, channel, serial number, type and amount. It also carries a Group flag that
 * marks a row as a group header; it starts false and only setGroup changes it, since the
 * eight-argument constructor leaves it alone. The getters and setters store and return values
 * unchanged, so a list builder can set Group on extra rows to split records, for example by
 * EACHMONTH.
 */
package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

public class TradeDetailBean implements Serializable{
	/**
	 * A fixed id of 1 keeps serialized rows readable while fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private boolean Group=false;//该item是否为分组头
	
	/**
	 * 序号
	 */
	private String RANKNUM;
	
	/**
	 * 交易日期
	 */
    private String TXN_DT;
    
    /**
     * 日期分组
     */
    private String EACHMONTH;
    
    /**
     * 卡号
     */
	private String CERT_NO;
	
	/**
	 * 交易渠道
	 */
    private String TRANS_CHANNEL;
    
    /**
     * 流水号
     */
    private String RN;
    
    /**
     * 交易类型
     */
    private String TXN_TP;
    
    /**
     * 交易金额
     */
    private String TXN_AMT;
    
    
    /**
     * Leaves every string null and Group false until the setters run.
     */
    public TradeDetailBean(){
    	
    }
    
	/**
	 * The arguments follow the field order, RANKNUM through TXN_AMT; Group stays false, so a
	 * header row needs a later setGroup(true).
	 */
	public TradeDetailBean(String rANKNUM, String tXN_DT, String eACHMONTH,
			String cERT_NO, String tRANS_CHANNEL, String rN, String tXN_TP,
			String tXN_AMT) {
		super();
		RANKNUM = rANKNUM;
		TXN_DT = tXN_DT;
		EACHMONTH = eACHMONTH;
		CERT_NO = cERT_NO;
		TRANS_CHANNEL = tRANS_CHANNEL;
		RN = rN;
		TXN_TP = tXN_TP;
		TXN_AMT = tXN_AMT;
	}

	/**
	 * Tells a list builder whether this row is a header rather than a transaction.
	 */
	public boolean isGroup() {
		return Group;
	}

	public void setGroup(boolean group) {
		Group = group;
	}

	public String getRANKNUM() {
		return RANKNUM;
	}

	public void setRANKNUM(String rANKNUM) {
		RANKNUM = rANKNUM;
	}

	public String getTXN_DT() {
		return TXN_DT;
	}

	public void setTXN_DT(String tXN_DT) {
		TXN_DT = tXN_DT;
	}

	public String getEACHMONTH() {
		return EACHMONTH;
	}

	public void setEACHMONTH(String eACHMONTH) {
		EACHMONTH = eACHMONTH;
	}

	public String getCERT_NO() {
		return CERT_NO;
	}

	public void setCERT_NO(String cERT_NO) {
		CERT_NO = cERT_NO;
	}

	public String getTRANS_CHANNEL() {
		return TRANS_CHANNEL;
	}

	public void setTRANS_CHANNEL(String tRANS_CHANNEL) {
		TRANS_CHANNEL = tRANS_CHANNEL;
	}

	public String getRN() {
		return RN;
	}

	public void setRN(String rN) {
		RN = rN;
	}

	public String getTXN_TP() {
		return TXN_TP;
	}

	public void setTXN_TP(String tXN_TP) {
		TXN_TP = tXN_TP;
	}

	public String getTXN_AMT() {
		return TXN_AMT;
	}

	public void setTXN_AMT(String tXN_AMT) {
		TXN_AMT = tXN_AMT;
	}
}
