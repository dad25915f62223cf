package com.jaltatia.ignite.jeelib.domain;

/**
 * One sort entry: field key and direction value ("desc" or "asc").
 */
public class Pair {
    private String key;
    private String value;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
