package com.priveza.bean;

/**
 * Sent as the event's price, not its revenue as Purchase is, under a separate event name.
 */
public class Recharge {

    // 内容ID
    private String content_name;

    // 货币类型，默认为印度卢比
    private String currency;

    // 充值金额
    private float value;

    /**
     * 获取内容ID
     *
     * @return 内容ID
     */
    public String getContentName() {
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
     * 获取充值金额
     *
     * @return 价值金额（float类型）
     */
    public float getValue() {
        return value;
    }

    /**
     * 设置内容ID
     *
     * @param content_name 内容ID
     */
    public void setContentName(String content_name) {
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
     * 设置充值金额
     *
     * @param value 价值金额
     */
    public void setValue(float value) {
        this.value = value;
    }
}
