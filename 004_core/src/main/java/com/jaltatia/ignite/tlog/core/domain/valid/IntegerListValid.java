/*
 * Bean Validation constraint for fields and parameters, enforced by IntegerListValidator; message
 * falls back to INVALID_PARAMS when the usage site gives none. BlockRuleDTO puts it on the single
 * Integer level, where BlockRuleTest shows -1 failing and null passing.
 */
package com.jaltatia.ignite.tlog.core.domain.valid;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Allowed values are listed in value(); see IntegerListValidator.
 */
@Documented
@Constraint(validatedBy = IntegerListValidator.class)
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface IntegerListValid {
    int[] value();

    String message() default "INVALID_PARAMS";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
