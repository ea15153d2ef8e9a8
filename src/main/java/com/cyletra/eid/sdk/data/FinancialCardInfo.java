package com.cyletra.eid.sdk.data;

public class FinancialCardInfo {
    /**
     * 卡片类型标识
     */
    public class CardType{
        /**半金融卡*/
        public static final int SEMI_CREADIT_CARD = 1;
        /**借记卡*/
        public static final int DEBIT_CARD = 2;
        /**贷记卡*/
        public static final int CREDIT_CARD = 3;
        /**现金卡*/
        public static final int CASH_CARD = 4;
        /**未知卡*/
        public static final int UNKNOWN_CARD = 5;
    }

    /**卡片信息是否获取成功*/
    private boolean ok = false;
    /**卡片发卡行名*/
    private String issuerName = "Unknown";
    /**卡片类型，解释为CardType*/
    private int cardType = 5;
    /**卡片账号*/
    private String cardNo = "";

    public FinancialCardInfo() {
        ok = false;
        cardType = 5;
        issuerName = "Unknown";
        cardNo = "";
    }

    /**
     * 取得卡片的账号
     * @return 卡号账号
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * 取得卡片类型
     * @return 卡片类型，不同的类型由{@link CardType}解释
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * 取得发卡行的名称
     * @return 发卡行名称
     */
    public String getIssuerName() {
        return issuerName;
    }
    /**
     * 卡片信息读取是否正确
     * @return TRUE表示信息读取成功，FALSE表示失败
     */
    public boolean isOK() {
        return ok;
    }

    /**
     * 设置卡片账号
     * @param cardNo 卡片账号
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * 设置卡片类型
     * @param cardType 卡片类型{@link CardType}
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    /**
     * 设置卡片信息是否读取成功
     * @param ok
     */
    public void setIsOK(boolean ok) {
        this.ok = ok;
    }

    /**
     * 设置发卡行名称
     * @param issuerName 发卡行名称
     */
    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }
}
