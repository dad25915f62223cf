/*
 * Placing the annotation on a configuration class imports ValidationExceptionHandler, a controller
 * advice that turns a Spring BindException into an ApiResult. Only the first error's default
 * message is read.
 */
package com.jaltatia.ignite.jeelib.validate;

import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.domain.ApiResult;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A failed bean validation answers with the Errors constant that the constraint's message names,
 * e.g. message = "PARAMS_WRONG_RANGE"; any other message gives INVALID_PARAMS.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(EnableValidator.ValidationExceptionHandler.class)
public @interface EnableValidator {

    /**
     * Ordered before GlobalExceptionHandler, which takes every exception.
     */
    @ControllerAdvice
    @Order(Ordered.HIGHEST_PRECEDENCE)
    class ValidationExceptionHandler {
        @ExceptionHandler(BindException.class)
        @ResponseBody
        public ApiResult validationHandler(BindException exception) {
            String message = exception.getAllErrors().get(0).getDefaultMessage();
            // The match is an exact, case-sensitive comparison with the constant name. For
            // example, the message "PARAMS_WRONG_RANGE" yields code -80002, while a message such
            // as "must not be null" matches nothing.
            for (Errors error : Errors.values()) {
                if (error.name().equals(message)) {
                    return new ApiResult(error);
                }
            }
            // Also reached when the message is null, because name().equals(null) is false for
            // every constant.
            return ApiResult.INVALID_PARAMS;
        }
    }
}
