package com.priveza.bean;

/**
 * Also used for first purchases; the float value keeps only about seven significant digits.
 */
public class Purchase {

    // 内容ID
    private String content_name;

    // 货币类型，默认为印度卢比
    private String currency;

    // 购买金额
    private float value;

    /**
     * 获取内容 ID
     *
     * @return 内容 ID 字符串
     */
    public String getContentName() {
        return content_name;
    }

    /**
     * 获取货币类型
     *
     * @return 货币类型，默认返回 "INR"
     */
    public String getCurrency() {
        // Null or empty currency reads as "INR", so the logged event always carries a currency.
        return (currency == null || currency.isEmpty()) ? "INR" : currency;
    }

    /**
     * 获取购买金额
     *
     * @return 浮点型价值
     */
    public float getValue() {
        return value;
    }

    /**
     * 设置内容 ID
     *
     * @param content_name 内容 ID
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
     * 设置购买金额
     *
     * @param value 金额
     */
    public void setValue(float value) {
        this.value = value;
    }
}
