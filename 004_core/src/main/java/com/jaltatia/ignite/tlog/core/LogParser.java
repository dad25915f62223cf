/*
 * Turns raw input of type T into a TLog, or throws.
 */
package com.jaltatia.ignite.tlog.core;

public interface LogParser<T> {
    TLog parse(T t) throws Exception;
}
