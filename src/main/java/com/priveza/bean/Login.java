/*
 * Holds the content_name string that JSBridge sends as the login customer user id.
 */
package com.priveza.bean;

public class Login {

    private String content_name;

    public String getContentName() {
        return content_name;
    }

    public void setContentName(String content_name) {
        this.content_name = content_name;
    }

}
