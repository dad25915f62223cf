/*
 * Loads license.properties once, when the class initialises, into one shared Properties object
 * that getProperty reads.
 */
package com.jaltatia.ignite.license.util;

import java.io.InputStream;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * The licence settings in license.properties on the classpath, keyed as LicenseConstants names
 * them.
 */
public class PropertyConfigManager {
    private static final PropertyConfigManager INSTANCE = new PropertyConfigManager();
    private final Properties properties = new Properties();

    @SneakyThrows
    private PropertyConfigManager() {
        try (InputStream in = PropertyConfigManager.class.getResourceAsStream("/license.properties")) {
            // When the resource is absent the properties stay empty, and every lookup returns
            // null.
            if (in != null) {
                properties.load(in);
            }
        }
    }

    public static PropertyConfigManager getInstance() {
        return INSTANCE;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
