/*
 * Each constant pairs an int code with an English message, with SUCCESS as 0 and every failure
 * negative. EnableValidator matches constraint messages against these constant names, so renaming
 * a constant changes which messages map to it.
 */
package com.jaltatia.ignite.jeelib.common;

/**
 * Error codes shared by the libraries and the services; 0 is success.
 */
public enum Errors {
    SUCCESS(0, "success"),
    INVALID_PARAMS(-80001, "invalid params"),
    PARAMS_WRONG_RANGE(-80002, "params wrong range"),
    SYSTEM_INTERNAL_ERROR(-80003, "system internal error"),
    ACCOUNT_UNAUTHORIZED_ERROR(-80004, "account unauthorized"),
    PROJECT_ID_INVALID(-80005, "project id invalid"),
    ACCOUNT_NO_SITE_PERMISSION_ERROR(-80006, "account has no site permission"),
    UNKNOWN_ERROR(-80007, "unknown error"),
    USER_RELOGIN(-82402, "user relogin");

    private int errorCode;
    private String message;

    Errors(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
