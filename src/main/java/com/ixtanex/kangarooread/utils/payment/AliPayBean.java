package com.ixtanex.kangarooread.utils.payment;

/**
 * Alipay order the server signs for an order: orderInfo is handed to Alipay as it is.
 */
public class AliPayBean {
    /**
     * getOrderInfo stays non-null unless setOrderInfo is given null.
     */
    private String orderInfo = "";
    private int orderId;
    private int orderType;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
