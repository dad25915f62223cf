/*
 * Holds a user name and password and renders them as the login JSON body.
 */
package com.jaltatia.ignite.libs.developersdk.vo;

import com.alibaba.fastjson.JSONObject;

/**
 * Login user; toString is the login JSON {"username":…,"password":…}.
 */
public class LoginUserVO {
    private final String userName;
    private final String password;

    public LoginUserVO(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    public String toString() {
        // fastjson's ordered JSONObject keeps insertion order, so username is always written
        // before password.
        JSONObject json = new JSONObject(true);
        json.put("username", userName);
        json.put("password", password);
        return json.toJSONString();
    }
}
