/*
 * Holds settings for checking a license against a public key store: subject, alias of the public
 * certificate, store password and key store path. Each has a default that its setter can replace.
 */
package com.jaltatia.ignite.license.keystore;

public class LicenseVerifyParam {

    private String subject = "license";
    private String publicAlias = "publicCert";
    private String storePass = "<store-password>";
    /**
     * The leading slash makes this an absolute classpath path when passed to
     * Class.getResourceAsStream.
     */
    private String publicKeysStorePath = "/publicCerts.keystore";

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPublicAlias() {
        return publicAlias;
    }

    public void setPublicAlias(String publicAlias) {
        this.publicAlias = publicAlias;
    }

    public String getStorePass() {
        return storePass;
    }

    public void setStorePass(String storePass) {
        this.storePass = storePass;
    }

    public String getPublicKeysStorePath() {
        return publicKeysStorePath;
    }

    public void setPublicKeysStorePath(String publicKeysStorePath) {
        this.publicKeysStorePath = publicKeysStorePath;
    }

    /**
     * The returned text includes the store password.
     */
    @Override
    public String toString() {
        return "LicenseVerifyParam{" +
                "subject='" + subject + '\'' +
                ", publicAlias='" + publicAlias + '\'' +
                ", storePass='" + storePass + '\'' +
                ", publicKeysStorePath='" + publicKeysStorePath + '\'' +
                '}';
    }
}
