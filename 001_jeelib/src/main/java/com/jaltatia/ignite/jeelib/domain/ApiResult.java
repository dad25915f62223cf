/*
 * Response envelope holding an error code, an optional message, a result and a list of failed
 * items, serialized to JSON as error_code, msg, result and failList. A null message, result or
 * failList is left out of the JSON. The shared constants built from Errors are locked at class
 * initialization, so their setters throw, and callers must create a new instance to change any
 * field.
 */
package com.jaltatia.ignite.jeelib.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.jaltatia.ignite.jeelib.common.Errors;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

public class ApiResult {
    public static final ApiResult SUCCESS = new ApiResult(Errors.SUCCESS);
    public static final ApiResult INVALID_PARAMS = new ApiResult(Errors.INVALID_PARAMS);
    public static final ApiResult SYSTEM_INTERNAL_ERROR = new ApiResult(Errors.SYSTEM_INTERNAL_ERROR);
    public static final ApiResult ACCOUNT_UNAUTHORIZED_ERROR = new ApiResult(Errors.ACCOUNT_UNAUTHORIZED_ERROR);


    static {
        // Runs after the constants above are constructed, since static initializers run in text
        // order; placed before them, f.get(null) would return null. Each static ApiResult field is
        // marked final, which makes its setters throw.
        Arrays.asList(ApiResult.class.getDeclaredFields()).stream().filter(f->Modifier.isStatic(f.getModifiers()) && f.getType().equals(ApiResult.class)).forEach(f->{
            try {
                ApiResult result = (ApiResult) f.get(null);
                result.isFinal = true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Set only by the static block; instances made by callers stay mutable.
     */
    private boolean isFinal = false;

    @JsonProperty("error_code")
    int errorCode;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("msg")
    String message;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    Object result;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    List<Object> failList;

    public ApiResult() {
    }

    public ApiResult(int errorCode) {
        this.errorCode = errorCode;
        this.result = null;
        this.message = null;
    }

    /**
     * Takes both code and message from the Errors value; result stays null.
     */
    public ApiResult(Errors error) {
        this.errorCode = error.getErrorCode();
        this.message = error.getMessage();
    }

    public ApiResult(Errors error, Object result) {
        this.errorCode = error.getErrorCode();
        this.result = result;
        this.message = error.getMessage();
    }

    public ApiResult(int errorCode, Object result) {
        this.errorCode = errorCode;
        this.result = result;
        this.message = null;
    }

    public ApiResult(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
        this.result = null;
    }

    /**
     * Message and result stay null, so only error_code and failList are written.
     */
    public ApiResult(int errorCode, List<Object> failList) {
        this.errorCode = errorCode;
        this.failList = failList;
    }

    public ApiResult(int errorCode, Object resultData, List<Object> failList) {
        this.errorCode = errorCode;
        this.result = resultData;
        this.failList = failList;
    }
    @JsonIgnore
    public boolean isSuccess() {
        // Kept out of the JSON by JsonIgnore; compares only the code with Errors.SUCCESS.
        return errorCode == Errors.SUCCESS.getErrorCode();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        // Every setter checks the flag, so one response cannot alter the shared constants for all
        // callers.
        if(isFinal) throw new RuntimeException("Cannot change final variate of ApiResult.");
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        if(isFinal) throw new RuntimeException("Cannot change final variate of ApiResult.");
        this.message = message;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        if(isFinal) throw new RuntimeException("Cannot change final variate of ApiResult.");
        this.result = result;
    }

    public List<Object> getFailList() {
        return failList;
    }

    public void setFailList(List<Object> failList) {
        if(isFinal) throw new RuntimeException("Cannot change final variate of ApiResult.");
        this.failList = failList;
    }
}
