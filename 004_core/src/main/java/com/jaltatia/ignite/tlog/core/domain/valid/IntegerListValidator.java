/*
 * Checks a single Integer against the allowed values copied from its IntegerListValid annotation.
 */
package com.jaltatia.ignite.tlog.core.domain.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class IntegerListValidator implements ConstraintValidator<IntegerListValid, Integer> {

    private int[] allowList;
    @Override
    public void initialize(IntegerListValid valid) {
        allowList = valid.value();
    }
    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
        // A null value passes, leaving null checks to other constraints.
        if (null == allowList || null == value) {
            return true;
        }
        // For example, value {0, 1} on isClean accepts 1 and rejects 2.
        for (int i : allowList) {
            if (value.equals(i)) {
                return true;
            }
        }
        return false;
    }
}
