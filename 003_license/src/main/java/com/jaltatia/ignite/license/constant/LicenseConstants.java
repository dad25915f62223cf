package com.jaltatia.ignite.license.constant;

/**
 * @Description: 证书相关常量
 */
public interface LicenseConstants {

    /** 系统存储证书的 key */
    public final static String LICENSE = "license";
    /** 系统存储最后时间的 key */
    public final static String PARAM = "param";
    /** 系统支持的证书 key */
    public final static String CODE = "code";
    /** 系统支持的软件版本 key */
    public final static String VERSION = "version";
    /** 系统支持的最低版本 key */
    public final static String SUPPORT_LOW_VERSION = "support.low.version";
    /** 系统支持的最高版本 key */
    public final static String SUPPORT_HIGH_VERSION = "support.high.version";
    /** 证书中公钥的 key */
    public final static String PUBLIC_KEY = "public.key";

}
