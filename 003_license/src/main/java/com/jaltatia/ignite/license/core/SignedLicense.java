/*
 * Pairs license content with its signature; LicenseManager2 turns it into JSON and back, which the
 * no-argument constructor and the setters support.
 */
package com.jaltatia.ignite.license.core;

public class SignedLicense {
    private String content;
    private String signature;

    public SignedLicense() {
    }

    public SignedLicense(String content, String signature) {
        this.content = content;
        this.signature = signature;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
