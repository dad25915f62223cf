/*
 * Bean Validation constraints check the incoming values; a null field passes every constraint
 * here, so any field may be left unset.
 */
package com.jaltatia.ignite.tlog.core.domain.dto;

import com.jaltatia.ignite.tlog.core.domain.valid.IntegerListValid;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.Data;
import org.hibernate.validator.constraints.Length;

@Data
public class AutoBackupSaveDTO {

    @Min(value = 1, message = "INVALID_PARAMS")
    @Max(value = 90, message = "INVALID_PARAMS")
    private Integer backupInterval;

    /**
     * Accepts only 0 or 1, checked by IntegerListValidator.
     */
    @IntegerListValid(value = {0, 1})
    private Integer isClean;

    @Length(max = 200, message = "INVALID_PARAMS")
    private String storePath;

    /**
     * Has no lower bound, so zero or negative values pass.
     */
    @Max(value = 366, message = "INVALID_PARAMS")
    private Integer storeTime;

    @IntegerListValid(value = {0, 1})
    private Integer isBackupFileClean;
}
