/*
 * Single-method callback passed along with the password string in onPassWordInputCallBack.
 */
package com.lorvonia.cardforbphc.callback;

public interface ClearPasswordCallBack {
	public void ClearPassword();
}
