/*
 * Holds a reply's error code, message and key payload as a plain bean. Every field starts null and
 * is filled only through its setter.
 */
package com.jaltatia.ignite.libs.developersdk.vo;

/**
 * Reply of getEncryptKeyForLogin.
 */
public class EncryptKeyForLoginResponseVO {
    /**
     * Boxed, so an absent code stays null rather than reading as 0.
     */
    private Integer errorCode;
    private String msg;
    private EncryptKeyForLoginVO result;

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public EncryptKeyForLoginVO getResult() {
        return result;
    }

    public void setResult(EncryptKeyForLoginVO result) {
        this.result = result;
    }
}
