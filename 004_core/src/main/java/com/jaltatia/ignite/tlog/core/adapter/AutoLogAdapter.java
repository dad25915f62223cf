package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;

/**
 * 自动分表日志适配器 接口。
 */
public interface AutoLogAdapter<T> {

    /**
     * 通过TLog日志实体，根据日志类型，转换成 T 对象
     */
    T get(TLog tLog) throws Exception;
}
