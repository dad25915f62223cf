/*
 * Lombok @Data generates accessors, equals and hashCode for every field.
 */
package com.jaltatia.ignite.jeelib.fileManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * A stored file as FileManager.get returns it.
 */
@Data
public class IgniteFile {
    private String path;
    private InputStream inputStream;
    private long length;
    private byte[] data;
    private Map<String, String> metaData;

    /**
     * Adds one metadata entry, creating the map on first use so callers never have to set it
     * beforehand; a repeated key replaces the earlier value.
     */
    public void setMetaData(String key, String value) {
        if (metaData == null) {
            metaData = new HashMap<>();
        }
        metaData.put(key, value);
    }
}
