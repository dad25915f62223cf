/*
 * Derives a server fingerprint. Subclasses return four hardware serials, which are placed in a
 * HardwareInfoBean and hashed as the uppercase MD5 hex of the bean's toString text.
 */
package com.jaltatia.ignite.license.hardware;

import com.jaltatia.ignite.license.model.HardwareInfoBean;
import org.apache.commons.codec.digest.DigestUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HardwareInfo {

    private static Logger logger = LoggerFactory.getLogger(HardwareInfo.class);

    public String getServerSerialNumber() {
        HardwareInfoBean bean = new HardwareInfoBean();
        try {
            bean.setCpuSerial(getCpuSerial());
            bean.setMotherboardSerial(getMotherboardSerial());
            bean.setExtraSerial(getExtraSerial());
            bean.setHardDriveSerial(getHardDriveSerial());
            logger.debug(bean.toString());
        } catch (Exception e) {
            logger.error("获取服务器硬件信息失败",e);
        }
        return DigestUtils.md5Hex(bean.toString()).toUpperCase();
    }

    protected abstract String getCpuSerial();

    protected abstract String getMotherboardSerial();

    protected abstract String getExtraSerial();

    protected abstract String getHardDriveSerial();

}
