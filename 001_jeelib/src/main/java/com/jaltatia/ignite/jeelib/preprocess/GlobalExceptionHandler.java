/*
 * Turns any exception that escapes a controller into an ApiResult response body after logging it
 * with its stack trace. A request body that cannot be parsed maps to INVALID_PARAMS. Everything
 * else maps to SYSTEM_INTERNAL_ERROR.
 */
package com.jaltatia.ignite.jeelib.preprocess;

import com.jaltatia.ignite.jeelib.domain.ApiResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

@ControllerAdvice
public class GlobalExceptionHandler {

    private Logger logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    public ApiResult errorHandler(Exception exception) {
        logger.error("Global Exception Catch : ", exception);

        // This is the only special case: a malformed or unreadable request body is reported as a
        // parameter error instead of an internal error.
        if(exception instanceof HttpMessageNotReadableException) {
            return ApiResult.INVALID_PARAMS;
        }

        return ApiResult.SYSTEM_INTERNAL_ERROR;
    }

}
