/*
 * Carries an error code and a message, either set directly or copied from a JSON response parsed
 * with fastjson.
 */
package com.jaltatia.ignite.libs.developersdk.vo;

import com.alibaba.fastjson.JSON;

public class ResultVO {

    private Integer errorCode;
    private String msg;

    /**
     * fastjson uses this no-argument constructor to build the temporary instance that the JSON
     * constructor copies from.
     */
    public ResultVO() {

    }

    public ResultVO(Integer errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    /**
     * When the parse yields null, both fields stay null.
     */
    public ResultVO(String jsonResponse) {
        ResultVO tmp = JSON.parseObject(jsonResponse, ResultVO.class);
        if(tmp != null) {
            this.errorCode = tmp.errorCode;
            this.msg = tmp.msg;
        }
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
