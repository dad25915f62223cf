package com.jaltatia.ignite.license.constant;

/**
 * @Description: 证书模块错误码
 */
public class LicenseErrCode {

    /** 成功 */
    public final static int SUCCESS = 0;
    /** 未知错误 */
    public final static int ERROR = -1;
    /** 证书不存在 */
    public final static int LICENSE_NOT_EXIST = -82424;
    /** 证书过期 */
    public final static int LICENSE_EXPIRATION = -82425;
    /** 系统时间错误 */
    public final static int SYSTEM_TIME_ERROR = -82426;
    /** 未被授权的服务器 */
    public final static int UNAUTHORIZED_SERVER = -82427;
    /** 无效证书 */
    public final static int INVALID_LICENSE = -82431;
    /** 证书版本低 */
    public final static int LICENSE_VERSION_LOW = -82432;
    /** 软件版本低 */
    public final static int SOFTWARE_VERSION_LOW = -82433;
}
