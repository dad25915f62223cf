/*
 * Stores each file as one Redis string value under "file:" plus its path, holding the whole
 * content in memory. An optional "expireTime" metadata entry becomes a TTL in seconds, and get
 * reports the remaining TTL back under the same key. Because of that, copy carries the remaining
 * lifetime over to the new key, and move is built from copy followed by delete.
 */
package com.jaltatia.ignite.jeelib.fileManager;

import com.jaltatia.ignite.jeelib.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisFileManager implements FileManager {

    private static final String REDIS_PREFIX = "file:";

    @Autowired
    RedisTemplate<String, byte[]> redisTemplate;

    @Override
    public void save(InputStream is, long length, String path, Map<String, String> metaData) throws IOException {
        // The length argument is ignored and the stream is read fully into a byte array, so a null
        // or unreadable stream fails before anything is written.
        redisTemplate.opsForValue().set(REDIS_PREFIX + path, IOUtils.toByteArray(is));
        if (metaData != null) {
            String t = metaData.get("expireTime");
            if (t != null) {
                // A non-numeric value throws NumberFormatException after the content has already
                // been stored without a TTL.
                long expireTime = Long.valueOf(t);
                redisTemplate.expire(REDIS_PREFIX + path, expireTime, TimeUnit.SECONDS);
            }
        }
    }

    @Override
    public IgniteFile get(String path) throws IOException {
        byte[] data = redisTemplate.opsForValue().get(REDIS_PREFIX + path);
        if (data == null) {
            return null;
        }
        IgniteFile igniteFile = new IgniteFile();
        igniteFile.setInputStream(new ByteArrayInputStream(data));
        igniteFile.setLength(data.length);
        // The path stored here carries the "file:" prefix, unlike the path that was passed in.
        igniteFile.setPath(REDIS_PREFIX + path);
        igniteFile.setData(data);
        // A result of -1 means the key has no expiry. With 30 seconds left, the metadata becomes
        // expireTime "30", and copy passes that on to save.
        long expire = redisTemplate.getExpire(REDIS_PREFIX + path, TimeUnit.SECONDS);
        if (expire != -1) {
            igniteFile.setMetaData("expireTime", String.valueOf(expire));
        }
        return igniteFile;
    }

    @Override
    public void delete(String path) throws IOException {
        if (path.endsWith("/")) {
            // A trailing slash treats the path as a directory: "a/" matches every key starting
            // with "file:a/" through a KEYS pattern.
            Set<String> keys = redisTemplate.keys(REDIS_PREFIX + path + "*");
            redisTemplate.delete(keys);
        } else {
            redisTemplate.delete(REDIS_PREFIX + path);
        }
    }

    @Override
    public boolean exists(String path) {
        return redisTemplate.hasKey(REDIS_PREFIX + path);
    }

    @Override
    public long length(String path) {
        // Returns the stored byte count of the value.
        return redisTemplate.opsForValue().size(REDIS_PREFIX + path);
    }

    @Override
    public void copy(String fromPath, String toPath) throws IOException {
        IgniteFile igniteFile = this.get(fromPath);
        if (igniteFile == null) {
            throw new FileNotFoundException(fromPath);
        }
        this.save(igniteFile.getInputStream(), igniteFile.getLength(), toPath, igniteFile.getMetaData());
    }

    @Override
    public void move(String fromPath, String toPath) throws IOException {
        // The source is deleted only after copy succeeds, so a missing source throws
        // FileNotFoundException and nothing is deleted.
        this.copy(fromPath, toPath);
        this.delete(fromPath);
    }
}
