package com.lorvonia.cardforbphc.nfc;

/**
 * The card's EF15 (public application data): card number and validity dates (yyyy-MM-dd).
 */
public class CardRead15FileResponse {
    private String cardNo;
    private String startDate;
    private String endDate;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return "CardRead15FileResponse{cardNo=" + cardNo + ", startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
