/*
 * Holds an authorized login key and its key id as a plain mutable bean. The setters store values
 * as given and the getters return them unchanged.
 */
package com.jaltatia.ignite.libs.developersdk.vo;

public class EncryptKeyForLoginVO {
    /**
     * 登录用的授权过的密钥
     */
    private String loginAuthKey;

    /**
     * 对应的key id
     */
    private String loginKeyId;

    /**
     * 拿到授权key
     * @return
     */
    public String getLoginAuthKey() {
        return loginAuthKey;
    }

    /**
     * 拿到key id
     * @return
     */
    public String getLoginKeyId() {
        return loginKeyId;
    }

    /**
     * No check is made, so a null key is stored as it is.
     */
    public void setLoginAuthKey(String loginAuthKey) {
        this.loginAuthKey = loginAuthKey;
    }

    public void setLoginKeyId(String loginKeyId) {
        this.loginKeyId = loginKeyId;
    }
}
