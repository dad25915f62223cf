package com.jaltatia.ignite.libs.developersdk.utils;

import com.jaltatia.ignite.libs.developersdk.error.TumsSdkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

/**
 * * RSA Util
 *
 */
public class RsaUtils {
    private static final String RSA_MODE = "RSA/ECB/OAEPPadding";

    private RsaUtils() {
        throw new TumsSdkException("This class can not be instantiated");
    }


    /**
     * Encrypted body by RSA, for some interfaces, after logged in,
     * need to encrypt body by RSA before sending request.
     *
     * @param content content to encrypt
     * @return encrypted content
     */
    public static String getEncryptBody(String content, String publicKey) throws NoSuchPaddingException,
            IllegalBlockSizeException, NoSuchAlgorithmException, IOException, InvalidKeySpecException, BadPaddingException, InvalidKeyException {
        return Base64.encodeBase64String(encrypt(content.getBytes(), publicKey));
    }

    /**
     * Decrypt body by RSA.
     *
     * @param content content to decrypt
     * @return decrypted content
     */
    public static String getDecryptBody(String content, String publicKey) throws NoSuchPaddingException,
            IllegalBlockSizeException, NoSuchAlgorithmException, InvalidKeySpecException, IOException, BadPaddingException, InvalidKeyException {
        return new String((Objects.requireNonNull(decrypt(Base64.decodeBase64(content.getBytes()),
                publicKey))));
    }


    /**
     * Get public key for RSA.
     *
     * @param key public key string
     * @return public key
     */
    public static PublicKey getPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] buffer = Base64.decodeBase64(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Decrypt content by RSA algorithm
     *
     * @param data         content to decrypt
     * @param publicKeyStr public key string
     * @return decrypted content
     */
    public static byte[] decrypt(byte[] data, String publicKeyStr) throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, IOException, BadPaddingException {
        PublicKey publicKey = getPublicKey(publicKeyStr);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generatePublic(new X509EncodedKeySpec(publicKey.getEncoded())));
        int blockSize = 128;
        return blockOperate(data, cipher, blockSize);


    }

    /**
     * Encrypt content by RSA algorithm
     *
     * @param data         content to encrypt
     * @param publicKeyStr public key string
     * @return encrypted content
     */
    public static byte[] encrypt(byte[] data, String publicKeyStr) throws NoSuchPaddingException,
            NoSuchAlgorithmException, IOException, InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKeyStr));
        // OAEP (SHA-1) takes at most 128 - 2 * 20 - 2 bytes into each 128-byte block
        int blockSize = 86;
        return blockOperate(data, cipher, blockSize);
    }

    private static byte[] blockOperate(byte[] inputData, Cipher cipher, int blockSize) throws IllegalBlockSizeException, BadPaddingException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = inputData.length;
        int offSet = 0;
        int i = 0;
        byte[] cache;
        // 对数据分段解密或加密
        while (length - offSet > 0) {
            cache = cipher.doFinal(inputData, offSet, Math.min(length - offSet, blockSize));
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * blockSize;
        }
        byte[] outputData = out.toByteArray();
        out.close();
        return outputData;
    }
}
