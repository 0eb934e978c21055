/*
 * Serializable holder that carries a card's number, dispersion factor, type, city code and the
 * reply to an init-for-load command. The strings start empty and the response starts null.
 */
package com.lorvonia.cardforbphc.wallet;

import java.io.Serializable;

public class WalletCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String CardNo="";
    private String DispersionFactor="";
    private String CardType="";
    private String CityCode="";
    /**
     * Java serialization of this object succeeds only when this field is null or its class is
     * itself Serializable.
     */
    private CardInitRechargeResponse cardInitRechargeResponse=null;

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getDispersionFactor() {
        return DispersionFactor;
    }

    public void setDispersionFactor(String dispersionFactor) {
        DispersionFactor = dispersionFactor;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public String getCityCode() {
        return CityCode;
    }

    public void setCityCode(String cityCode) {
        CityCode = cityCode;
    }

    public CardInitRechargeResponse getCardInitRechargeResponse() {
        return cardInitRechargeResponse;
    }

    public void setCardInitRechargeResponse(CardInitRechargeResponse cardInitRechargeResponse) {
        this.cardInitRechargeResponse = cardInitRechargeResponse;
    }
}
