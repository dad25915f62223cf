/*
 * Fixed request paths, header names, an error code and the https prefix that the client joins to
 * its host or matches in responses; the throwing private constructor keeps it a static-only
 * holder.
 */
package com.jaltatia.ignite.libs.developersdk.constants;

/**
 * * Constant used in this project
 *
 */
public class Constants {
    private Constants() {
        throw new UnsupportedOperationException("Constants class is not allowed to be instantiated");
    }

    public static final String GET_ENCRYPT_KEY_FOR_LOGIN_PATH = "/tums/account/v1/getEncryptKeyForLogin";
    public static final String LOGIN_PATH = "/tums/account/v2/app/login";
    public static final String LOGOUT_PATH = "/tums/account/v1/logout";
    public static final String LOGIN_KEY_ID_HEAD = "Loginkeyid";

    /**
     * A response with this error code makes the client clear its login flag, log in again and
     * resend the same request.
     */
    public static final Integer RELOGIN_ERROR_CODE = -82402;
    public static final String AUTH_KEY_HEADER = "Auth-Key";
    public static final String SET_COOKIE_HEADER = "Set-Cookie";
    public static final String HTTPS_STR_HEAD = "https://";
}
