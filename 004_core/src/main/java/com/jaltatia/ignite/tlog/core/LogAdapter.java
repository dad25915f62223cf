/*
 * Maps a parsed TLog onto a target object of type T and returns it.
 */
package com.jaltatia.ignite.tlog.core;

public interface LogAdapter<T> {
    T get(TLog tLog, T t) throws Exception;
}
