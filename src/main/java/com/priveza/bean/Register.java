package com.priveza.bean;

public class Register {

    // 内容ID
    private String content_name;

    /**
     * 获取内容ID
     *
     * @return 内容ID字符串
     */
    public String getContentName() {
        // Null when the data lacked content_name; it is forwarded as the customer user ID.
        return content_name;
    }

    /**
     * 设置内容ID
     *
     * @param content_name 内容ID字符串
     */
    public void setContentName(String content_name) {
        this.content_name = content_name;
    }

}
