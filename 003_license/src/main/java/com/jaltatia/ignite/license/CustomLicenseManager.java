/*
 * Checks license content, parsed from JSON into a TumsBaseSystemModel, against the current time, a
 * configured version range, this machine's serial and a random code kept in the shared
 * preferences. Each failed check throws a LicenseContentException whose message the caller maps to
 * a result code. validate runs every check, simpleValidate checks only dates and reads time from a
 * replaceable TimeSource, and verifyServerInfo checks only the serial of the installed
 * certificate. createCredential stores a random code under "code", which validate later compares
 * with a license's code. So a license carrying a code passes only after a credential with that
 * code was created on this machine.
 */
package com.jaltatia.ignite.license;

import com.jaltatia.ignite.license.core.LicenseManager2;
import com.jaltatia.ignite.license.core.SignedLicense;
import com.jaltatia.ignite.license.hardware.HardwareInfo;
import com.jaltatia.ignite.license.hardware.LinuxHardwareInfo;
import com.jaltatia.ignite.license.hardware.WindowsSerialProvider;
import com.jaltatia.ignite.license.model.TumsBaseSystemModel;
import com.jaltatia.ignite.license.time.RegistryTimeSource;
import com.jaltatia.ignite.license.time.TimeSource;
import com.jaltatia.ignite.license.util.AioMachineUtil;
import com.jaltatia.ignite.license.util.EncodingUtil;
import com.jaltatia.ignite.jeelib.utils.JsonUtils;
import com.jaltatia.ignite.license.util.PropertyConfigManager;

import de.schlichtherle.license.LicenseContentException;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.prefs.Preferences;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

public class CustomLicenseManager extends LicenseManager2 {

    /**
     * Supplies the support.low.version and support.high.version bounds, which validate reads on
     * every call.
     */
    private static PropertyConfigManager configManager = PropertyConfigManager.getInstance();

    /**
     * Time source read only by simpleValidate; it can be swapped through setClock.
     */
    TimeSource clock;

    public static Logger logger = LoggerFactory.getLogger(CustomLicenseManager.class);

    public CustomLicenseManager(Preferences preferences) {
        super(preferences);
        // The clock is built on the same preferences as the manager, so the times it records live
        // in the same node as the stored code.
        this.clock = new RegistryTimeSource(preferences);
    }

    @Override
    @SneakyThrows
    public synchronized void validateCreate(String content) {
        TumsBaseSystemModel licenseVerify = JsonUtils.json2bean(content, TumsBaseSystemModel.class);
        if (licenseVerify == null) {
            logger.info("Failed to convert content, with content is : {}", content);
            throw new LicenseContentException("无效证书");
        }
        Date date = new Date();
        Long issuedAt = licenseVerify.getNotBefore();
        Long expiredAt = licenseVerify.getExpiredAt();
        if (null != expiredAt && date.getTime() > expiredAt) {
            logger.info("The expire time [{}] is less than the current time [{}]", expiredAt, date.getTime());
            throw new LicenseContentException("证书失效时间不能早于当前时间");
        }
        // Example: notBefore 5000 and expiredAt 3000 with the clock at 2000 pass the first check
        // but fail here, because 3000 < 5000.
        if (null != issuedAt && null != expiredAt && expiredAt < issuedAt) {
            logger.info("The expire time [{}] is less than the certificate issuance time [{}]", expiredAt, issuedAt);
            throw new LicenseContentException("证书生效时间不能晚于证书失效时间");
        }
    }

    @Override
    @SneakyThrows
    public synchronized void validate(String ccontent) {
        TumsBaseSystemModel licenseVerify = JsonUtils.json2bean(ccontent, TumsBaseSystemModel.class);
        if (licenseVerify == null) {
            logger.info("Failed to convert content to TumsBaseSystemModel, with content is : {}", ccontent);
            throw new LicenseContentException("无效证书");
        } else {
            String version = licenseVerify.getVersion();
            if (version != null) {
                // Versions are compared as plain strings with compareTo, character by character.
                // For example, "3.0" against a low bound of "2.5" passes because '3' sorts after
                // '2'. A license with no version skips both bounds.
                if (version.compareTo(configManager.getProperty("support.low.version")) < 0) {
                    logger.info("The license version [{}] too low.", version);
                    throw new LicenseContentException("证书版本过低，请获取最新证书");
                }

                if (version.compareTo(configManager.getProperty("support.high.version")) > 0) {
                    logger.info("The license version [{}] too high.", version);
                    throw new LicenseContentException("软件版本过低，请升级到最新版本软件");
                }
            }
            Date date = new Date();
            Long issuedAt = licenseVerify.getNotBefore();
            // Both bounds are epoch milliseconds, compared with Date.getTime of the system clock.
            if (null != issuedAt && date.getTime() < issuedAt) {
                logger.info("The current time [{}] is less than the certificate issuance time [{}]", date.getTime(), issuedAt);
                throw new LicenseContentException("系统时间错误");
            }
            Long expiredAt = licenseVerify.getExpiredAt();
            if (null != expiredAt && date.getTime() > expiredAt) {
                logger.info("The certificate has expired, with expire time is : [{}], current time is : [{}]", expiredAt, date.getTime());
                throw new LicenseContentException("证书已过期");
            }
            String serverSerialNumber = licenseVerify.getServerSerialNumber();
            String serialNumber = this.getServerSerial();
            // A null serial means the hardware lookup produced nothing, and that fails the check
            // as well.
            if (serialNumber != null) {
                if (!serialNumber.equals(serverSerialNumber)) {
                    logger.info("Serial number does not match, with serialNumber is : {}, licenseSerialNumber is : {}", serialNumber, serverSerialNumber);
                    throw new LicenseContentException("当前服务器没在授权范围内");
                } else {
                    String licenseCode = licenseVerify.getLicenseCode();
                    // The code is compared only when the license carries a non-empty one. The
                    // stored value comes from createCredential, so a machine with no stored code
                    // fails here.
                    if (!StringUtils.isEmpty(licenseCode)) {
                        String regeditCode = this.pre.get("code", (String) null);
                        if (regeditCode == null || !regeditCode.equals(licenseCode)) {
                            logger.info("Random code verification failed, with licenseCode is : {}, regeditCode is : {}", licenseCode, regeditCode);
                            throw new LicenseContentException("随机码不匹配");
                        }
                    }

                }
            } else {
                logger.info("Failed to get server serial number.");
                throw new LicenseContentException("获取服务器硬件信息失败");
            }
        }
    }

    @Override
    @SneakyThrows
    public void simpleValidate(String ccontent) {
        TumsBaseSystemModel licenseVerify = JsonUtils.json2bean(ccontent, TumsBaseSystemModel.class);
        if (licenseVerify == null) {
            logger.info("Failed to convert content to TumsBaseSystemModel, with content is : {}", ccontent);
            throw new LicenseContentException("无效证书");
        } else {
            Long expiredAt = licenseVerify.getExpiredAt();
            // A license without expiry passes at once after the clock records the current time,
            // and notBefore is not checked in that case.
            if (Objects.isNull(expiredAt)) {
                this.clock.recordTime();
                return;
            }
            Date date = this.clock.getTime();
            Long issuedAt = licenseVerify.getNotBefore();
            if (null != issuedAt && date.getTime() < issuedAt) {
                logger.info("The current time [{}] is less than the certificate issuance time [{}]", date.getTime(), issuedAt);
                throw new LicenseContentException("系统时间错误");
            }
            if (date.getTime() > expiredAt) {
                logger.info("The certificate has expired, with expire time is : [{}], current time is : [{}]", expiredAt, date.getTime());
                throw new LicenseContentException("证书已过期");
            }
        }
    }

    protected String getServerSerial() {
        // An AIO serial is returned encoded through EncodingUtil, while a hardware-provider serial
        // is returned as the provider gives it. The serial in a license must be in the matching
        // form for the comparisons in validate and verifyServerInfo.
        String serialNumber = AioMachineUtil.getAioSerial();
        if (serialNumber != null) {
            return EncodingUtil.encode(serialNumber);
        } else {
            String osName = System.getProperty("os.name").toLowerCase();
            Object hardwareInfo = null;
            // Any OS name that does not start with "windows" falls back to the Linux provider.
            if (osName.startsWith("windows")) {
                hardwareInfo = new WindowsSerialProvider();
            } else {
                hardwareInfo = new LinuxHardwareInfo();
            }

            return ((HardwareInfo) hardwareInfo).getServerSerialNumber();
        }
    }

    /**
     * Returns null both when fetching the certificate throws (the error is logged) and when no
     * certificate is installed.
     */
    protected synchronized String getLicenseContent() {
        SignedLicense license = null;

        try {
            license = this.getCertificate();
        } catch (Exception e) {
            logger.info("Failed to get certificate, with exception is : ", e);
            return null;
        }

        return license == null ? null : license.getContent();
    }

    protected synchronized String getLicenseContent(String certificate) {
        SignedLicense license = null;

        try {
            // The MIME decoder accepts Base64 text that contains line breaks. The decoded bytes
            // are read as a JSON SignedLicense.
            license = JsonUtils.bytes2Bean(Base64.getMimeDecoder().decode(certificate), SignedLicense.class);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }


        return license.getContent();
    }

    public TimeSource getClock() {
        return this.clock;
    }

    public void setClock(TimeSource clock) {
        this.clock = clock;
    }

    /**
     * Splits the decoded credential at commas. For a credential made by createCredential, this
     * gives the code and the serial, e.g. "abc,SN1" gives ["abc","SN1"]. It returns null when
     * decoding yields null.
     */
    public String[] getCredentialContent(String createCredential) {
        return EncodingUtil.decode(createCredential) == null ? null : EncodingUtil.decode(createCredential).split(",");
    }

    /**
     * Each call replaces the stored code with a new UUID and removes "param". Any credential
     * issued earlier therefore stops matching in validate. The returned value encodes
     * "uuid,serial".
     */
    public String createCredential() {
        String uuid = UUID.randomUUID().toString();
        this.pre.put("code", uuid);
        this.pre.remove("param");
        String serialNumber = this.getServerSerial();
        return EncodingUtil.encode(uuid + "," + serialNumber);
    }

    @SneakyThrows
    public void verifyServerInfo() {
        SignedLicense certificate = this.getCertificate();
        String content = certificate.getContent();
        TumsBaseSystemModel licenseVerify = JsonUtils.json2bean(content, TumsBaseSystemModel.class);
        if (licenseVerify == null) {
            logger.info("Failed to convert content to TumsBaseSystemModel, with content is : {}", content);
            throw new LicenseContentException("无效证书");
        } else {
            String serverSerialNumber = licenseVerify.getServerSerialNumber();
            String serialNumber = this.getServerSerial();
            if (serialNumber != null) {
                if (!serialNumber.equals(serverSerialNumber)) {
                    logger.info("Serial number does not match, with serialNumber is : {}, licenseSerialNumber is : {}", serialNumber, serverSerialNumber);
                    throw new LicenseContentException("当前服务器没在授权范围内");
                }
            } else {
                logger.info("Failed to get server serial number.");
                throw new LicenseContentException("获取服务器硬件信息失败");
            }
        }
    }

}
