/*
 * Fixed API error codes, each pairing a negative number with a message; buildAsApiResult turns a
 * constant into an ApiResult carrying both.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.jeelib.domain.ApiResult;

public enum ErrorCodes {
    DEVICE_IP_EXIST(-83906, "设备ip地址已存在"),
    DEVICE_NAME_EXIST(-83907, "设备名称已存在"),
    ADMIN_FIRSR_LOGIN_CHANGE_PASSWORD(-80132,"首次登录修改密码"),
    ACCOUNT_NUMBER_EXCEEDED(-83909,"用户数量已达上限"),
    PASSWORD_WEAK_NEED_CHANGE(-83900,"weak password need change"),
    HTTPS_CERTIFICATE_INVALID(-83903,"https certificate invalid"),
    UPLOAD_HTTPS_CERTIFICATE_ERROR(-83904, "upload https certificate error");

    private int errorCode;
    private String message;

    ErrorCodes(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds a new ApiResult on every call, from the constant's own code and message.
     */
    public ApiResult buildAsApiResult(){
        return new ApiResult(this.errorCode,this.message);
    }
}
