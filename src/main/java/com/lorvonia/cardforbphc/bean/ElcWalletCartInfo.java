/*
 * Serializable holder for a wallet card number and its balance, both kept as strings exactly as
 * set, with no parsing, formatting or checks.
 */
package com.lorvonia.cardforbphc.bean;

import java.io.Serializable;

/**
 * 电子钱包卡信息
 * 
 * @ClassName: ElcWalletCartInfo
 * 
 */
public class ElcWalletCartInfo implements Serializable {

	/**
	 * A fixed id of 1 keeps streams written earlier readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 电子钱包卡号
	 */
	private String walletElcCardNo;
	/**
	 * 电子钱包卡余额
	 */
	private String walletElcCardBalance;

	public String getWalletElcCardNo() {
		return walletElcCardNo;
	}

	public void setWalletElcCardNo(String walletElcCardNo) {
		this.walletElcCardNo = walletElcCardNo;
	}

	public String getWalletElcCardBalance() {
		return walletElcCardBalance;
	}

	public void setWalletElcCardBalance(String walletElcCardBalance) {
		this.walletElcCardBalance = walletElcCardBalance;
	}

}
