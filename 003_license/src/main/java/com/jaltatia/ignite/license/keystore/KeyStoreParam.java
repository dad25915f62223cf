/*
 * Gives the de.schlichtherle license library the resource, alias and passwords of a key store, and
 * opens that resource from the classpath through this class.
 */
package com.jaltatia.ignite.license.keystore;

import de.schlichtherle.license.AbstractKeyStoreParam;

import java.io.FileNotFoundException;
import java.io.InputStream;

import lombok.SneakyThrows;

public class KeyStoreParam extends AbstractKeyStoreParam {
    private String resourcePath;
    private String alias;
    private String storePwd;
    private String keyPwd;

    public KeyStoreParam(Class clasz, String resource, String alias, String storePwd, String keyPwd) {
        super(clasz, resource);
        this.resourcePath = resource;
        this.alias = alias;
        this.storePwd = storePwd;
        this.keyPwd = keyPwd;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getStorePwd() {
        return this.storePwd;
    }

    public String getKeyPwd() {
        return this.keyPwd;
    }

    /**
     * Resolves resourcePath with this class's getResourceAsStream, not the class passed to the
     * constructor. A leading "/" makes the path absolute on the classpath; otherwise it is
     * relative to this package. A missing resource throws FileNotFoundException through
     * SneakyThrows.
     */
    @Override
    @SneakyThrows
    public InputStream getStream() {
        InputStream in =this.getClass().getResourceAsStream(resourcePath);
        if (null == in)
            throw new FileNotFoundException(resourcePath);
        return in;
    }
}
