/*
 * Checks that every integer in a list appears in the int array given on the BlockRuleTypeListValid
 * annotation, after initialize has cached that array.
 */
package com.jaltatia.ignite.tlog.core.domain.valid;

import java.util.List;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.util.CollectionUtils;

public class BlockRuleTypeListValidator implements ConstraintValidator<BlockRuleTypeListValid, List<Integer>> {

    private int[] allowList;
    @Override
    public void initialize(BlockRuleTypeListValid valid) {
        // Cached once per constraint, so isValid need not read the annotation.
        allowList = valid.value();
    }
    @Override
    public boolean isValid(List<Integer> values, ConstraintValidatorContext context) {
        // null值在@NotNull 采用其他注解处理
        if (CollectionUtils.isEmpty(values)) {
            // An empty list passes as well as null.
            return true;
        }
        for (Integer value : values) {
            boolean isValid = false;
            // Linear scan; for example, allowList {1, 2} and values [1, 3] fail at 3.
            for (int i : allowList) {
                if (value.equals(i)) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                // The first value not found ends the check.
                return false;
            }
        }
        return true;
    }
}
