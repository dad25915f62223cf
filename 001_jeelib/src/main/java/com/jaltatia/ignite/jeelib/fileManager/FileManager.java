package com.jaltatia.ignite.jeelib.fileManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Storage keyed by a path string. Each implementation maps the path to its own key, so the same
 * path may be stored differently in different backends.
 */
public interface FileManager {

    /**
     * 文件上传
     *
     * @param is       文件输入流
     * @param length   长度
     * @param path     文件路径，需要包含文件名称
     * @param metaData 一些特殊的元数据
     */
    void save(InputStream is, long length, String path, Map<String, String> metaData) throws IOException;

    /**
     * 文件上传
     *
     * @param is   文件输入流
     * @param path 文件路径，需要包含文件名称
     */
    default void save(InputStream is, String path) throws IOException {
        // Passes -1 as the length to mean it is unknown, and null metadata; implementations must
        // accept both.
        this.save(is, -1, path, null);
    }

    /**
     * 文件上传
     *
     * @param ins    文件输入流
     * @param length 长度
     * @param path   文件路径，需要包含文件名称
     */

    default void save(InputStream ins, long length, String path) throws IOException {
        // Same as the four-argument save, with null metadata.
        this.save(ins, length, path, null);
    }

    /**
     * 文件获取
     *
     * @param path 保存的文件路径
     */

    IgniteFile get(String path) throws IOException;

    /**
     * 删除文件
     *
     * @param path 保存的文件路径
     */

    void delete(String path) throws IOException;

    /**
     * 是否存在文件
     *
     * @param path 保存的文件路径
     */

    boolean exists(String path);

    /**
     * 文件长度
     *
     * @param path 保存的文件路径
     */
    long length(String path);

    /**
     * 拷贝文件
     *
     * @param fromPath 原文件路径
     * @param toPath   拷贝到的文件路径
     */
    void copy(String fromPath, String toPath) throws IOException;

    /**
     * 移动文件
     *
     * @param fromPath 原文件路径
     * @param toPath   移动到的文件路径
     */
    void move(String fromPath, String toPath) throws IOException;

}
