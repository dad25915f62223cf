/*
 * Content checks LicenseManager2 runs before creating, on full install and on lighter install.
 */
package com.jaltatia.ignite.license.core;

public interface LicenseValidator {

    void validateCreate(String param1);

    void validate(String param1);

    void simpleValidate(String param1);
}
