package com.priveza.bean;

/**
 * Bean with a double value, unlike Purchase's float; JSBridge deserializes first purchases into
 * Purchase, not into this class.
 */
public class FisrtPurchase {

    // 内容ID
    private String content_name;

    // 货币类型，默认为印度卢比
    private String currency;

    // 首次购买价值
    private double value;

    /**
     * 获取内容ID
     *
     * @return 内容ID
     */
    public String getContent_name() {
        return content_name;
    }

    /**
     * 获取货币类型
     *
     * @return 货币类型，若未设置则默认为 "INR"
     */
    public String getCurrency() {
        // Null and empty both fall back to "INR", so callers never get a missing currency.
        return (currency == null || currency.isEmpty()) ? "INR" : currency;
    }

    /**
     * 获取首次购买价值
     *
     * @return 价值金额
     */
    public double getValue() {
        return value;
    }

    /**
     * 设置内容ID
     *
     * @param content_name 内容ID
     */
    public void setContent_name(String content_name) {
        this.content_name = content_name;
    }

    /**
     * 设置货币类型
     *
     * @param currency 货币类型
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 设置首次购买价值
     *
     * @param value 价值金额
     */
    public void setValue(double value) {
        this.value = value;
    }
}
