/*
 * Callbacks for a recharge flow: showing and picking a recharge type, password input, paged list
 * requests and a recharge request.
 */
package com.lorvonia.cardforbphc.callback;

public interface RechargeCallBack {

	public void onShowRechargeTypeCallBack();

	public void onRechargeTypeResultCallBack(int resultType);

	public void onPassWordInputCallBack(String pw, ClearPasswordCallBack clearPasswordCallBack);

	public void onRequestListCallBack(boolean isLoading, int currentPage, int pageSize);
	
	public void onRequestRechargeCallBack(String rechargeType, int rechargeMoney);

}
