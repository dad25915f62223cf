package com.jaltatia.ignite.license.core;

/**
 * Produces the license string that install and aioInstall later decode and check.
 */
public interface LicenseCreator {

    /**
     * 创建证书
     *
     * @param content   证书内容信息
     * @param signature 签名
     * @return base64 encoded by content and signature
     */
    String create(String content, String signature);
}
