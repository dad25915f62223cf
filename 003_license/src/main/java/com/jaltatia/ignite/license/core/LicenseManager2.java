/*
 * Builds, installs and checks signed licenses. A SignedLicense pair of content and signature is
 * turned into JSON bytes and MIME Base64 text, and install reverses that: it verifies the
 * signature through SignatureVerifier, hands the content to the subclass's validate or
 * simpleValidate, and stores the text in the Preferences node under "license" along with an
 * encoded timestamp under "param". The decoded license is cached in memory for thirty minutes.
 * getCertificate returns the cache while it is fresh, re-decodes the stored text otherwise, and
 * throws when none is installed.
 */
package com.jaltatia.ignite.license.core;

import com.jaltatia.ignite.license.util.EncodingUtil;
import com.jaltatia.ignite.license.util.FileUtil;
import com.jaltatia.ignite.jeelib.utils.JsonUtils;
import com.jaltatia.ignite.license.util.SignatureVerifier;

import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.NoLicenseInstalledException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

public abstract class LicenseManager2 implements LicenseCreator, LicenseValidator {
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 30 minutes in milliseconds, the same value setCertificate0 writes as a literal to set the
     * cache lifetime.
     */
    private static final long TIMEOUT = 1800000L;
    protected Preferences pre;
    /**
     * Epoch milliseconds until which certificate counts as fresh; 0 means nothing is cached.
     */
    private long certificateTimeout;
    private SignedLicense certificate;
    public static Logger logger = LoggerFactory.getLogger(LicenseManager2.class);

    public LicenseManager2(Preferences pre) {
        this.pre = pre;
    }

    /**
     * Same encoding as create(content, signature), but the text is written to licensePath through
     * FileUtil instead of being returned.
     */
    public void create(String content, String signature, String licensePath) {
        validateCreate(content);
        SignedLicense signedLicense = new SignedLicense(content, signature);
        FileUtil.createLicenseFile(Base64.getMimeEncoder().encodeToString(JsonUtils.bean2Bytes(signedLicense)), licensePath);
    }

    @Override
    public String create(String content, String signature) {
        validateCreate(content);
        SignedLicense signedLicense = new SignedLicense(content, signature);
        return Base64.getMimeEncoder().encodeToString(JsonUtils.bean2Bytes(signedLicense));
    }

    /**
     * If the text equals the one already stored, only simpleVerify runs on the cached or stored
     * copy. Otherwise the text is decoded, fully verified, stored and cached. SneakyThrows lets
     * the checked LicenseContentException propagate without being declared.
     */
    @SneakyThrows
    public void install(String license) {
        if (license.equals(this.pre.get("license", null))) {
            this.simpleVerify();
        } else {
            SignedLicense signedLicense = JsonUtils.bytes2Bean(Base64.getMimeDecoder().decode(license), SignedLicense.class);
            if (signedLicense == null) {
                logger.error("Failed to convert license, with license is : {}", license);
                throw new LicenseContentException("无效证书");
            } else {
                this.verify(signedLicense);
                // Storing comes after verify, so a license that fails a check is not stored.
                // verify already cached signedLicense, so the next line caches the same object
                // again and restarts its 30-minute window.
                this.setLicense(license);
                this.setCertificate(this.getCertificate());
            }
        }
    }

    public void verify() {
        this.verify(this.getCertificate());
    }

    /**
     * The signature is checked first, then the subclass content rules; the object is cached only
     * if both return without throwing.
     */
    public void verify(SignedLicense signedLicense) {
        SignatureVerifier.verify(signedLicense.getContent(), signedLicense.getSignature());
        this.validate(signedLicense.getContent());
        this.setCertificate(signedLicense);
    }

    /**
     * Unlike install, this always decodes and stores the text, and it checks the content with
     * simpleValidate instead of validate.
     */
    @SneakyThrows
    public void aioInstall(String license) {
        SignedLicense signedLicense = JsonUtils.bytes2Bean(Base64.getMimeDecoder().decode(license), SignedLicense.class);
        if (signedLicense == null) {
            logger.error("Failed to convert license, with license is : {}", license);
            throw new LicenseContentException("无效证书");
        } else {
            this.simpleVerify(signedLicense);
            this.setLicense(license);
            this.setCertificate(this.getCertificate());
        }
    }

    public void simpleVerify() {
        this.simpleVerify(this.getCertificate());
    }

    /**
     * Returns the content so callers can use it once it has passed the signature and
     * simpleValidate checks.
     */
    protected String simpleVerify(SignedLicense signedLicense) {
        SignatureVerifier.verify(signedLicense.getContent(), signedLicense.getSignature());
        String content = signedLicense.getContent();
        this.simpleValidate(content);
        this.setCertificate(signedLicense);
        return content;
    }

    protected String getLicense() {
        return this.pre.get("license", null);
    }

    /**
     * The parameter holds the Base64 license text. The "param" entry gets the current time as
     * yyyy-MM-dd HH:mm:ss passed through EncodingUtil.encode, the same form RegistryTimeSource
     * reads back.
     */
    protected void setLicense(String preTimeStr) {
        this.pre.put("license", preTimeStr);
        Date date = new Date();
        String dateStr = this.format.format(date);
        this.pre.put("param", EncodingUtil.encode(dateStr));
    }

    /**
     * Example: cached at time t with timeout t+1800000, a call at t+1799999 returns the cached
     * object, while a call at t+1800000 decodes the Preferences entry again. That fresh decode is
     * not cached here. Throws NoLicenseInstalledException when there is no "license" entry.
     */
    @SneakyThrows
    protected synchronized SignedLicense getCertificate() {
        SignedLicense certificate = (System.currentTimeMillis() < this.certificateTimeout) ? this.certificate : null;
        if (null == certificate) {
            String license = this.getLicense();
            if (license == null) {
                logger.info("------------ license is null");
                throw new NoLicenseInstalledException("证书不存在");
            }

            certificate = JsonUtils.bytes2Bean(Base64.getMimeDecoder().decode(license), SignedLicense.class);
        }

        return certificate;
    }

    /**
     * Synchronized like getCertificate, so certificate and certificateTimeout change together.
     */
    protected synchronized void setCertificate(SignedLicense certificate) {
        this.setCertificate0(certificate);
    }

    private void setCertificate0(SignedLicense certificate) {
        this.certificate = certificate;
        // Passing null clears the cache by setting the timeout to 0, which any current time
        // exceeds.
        this.certificateTimeout = null != certificate ? System.currentTimeMillis() + 1800000L : 0L;
    }

    public Preferences getPre() {
        return this.pre;
    }

    public void setPre(Preferences pre) {
        this.pre = pre;
    }
}
