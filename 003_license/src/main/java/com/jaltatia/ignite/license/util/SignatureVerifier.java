/*
 * verify returns normally only when the signature checks out; every other outcome throws
 * IllegalStateException. A blank or missing key fails with its own message before any crypto runs.
 * A key or signature that cannot be decoded or parsed, null content, or a signature that does not
 * match all end with the other message.
 */
package com.jaltatia.ignite.license.util;

import com.jaltatia.ignite.license.constant.LicenseConstants;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a v3 licence's signature: SHA256withRSA over the content's UTF-8 bytes, with the
 * Base64 X.509 public key set as public.key in license.properties. No key, no pass.
 */
public class SignatureVerifier {
    private static Logger logger = LoggerFactory.getLogger(SignatureVerifier.class);

    public static void verify(String content, String signature) {
        String publicKey = PropertyConfigManager.getInstance().getProperty(LicenseConstants.PUBLIC_KEY);
        if (StringUtils.isBlank(publicKey)) {
            logger.info("No public key is configured, so no signature can be checked.");
            throw new IllegalStateException("证书公钥不存在");
        }
        boolean valid;
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so a key or signature wrapped over several lines still decodes.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Signature engine = Signature.getInstance("SHA256withRSA");
            engine.initVerify(key);
            engine.update(content.getBytes(StandardCharsets.UTF_8));
            valid = engine.verify(Base64.getMimeDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            logger.info("Failed to check the signature", e);
            valid = false;
        }
        if (!valid) {
            throw new IllegalStateException("无效证书");
        }
    }
}
