/*
 * Registers the file-storage beans: S3 settings bound from properties under ignite.s3, an
 * S3-backed FileManager, a Redis-backed FileManager, and the byte-array RedisTemplate that the
 * Redis manager injects. The S3 manager needs ignite.s3.enable set and the AWS S3 client class on
 * the classpath. The Redis manager is created only while no other FileManager bean is present.
 */
package com.jaltatia.ignite.jeelib.fileManager;

import com.jaltatia.ignite.jeelib.JeelibConfiguration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

@JeelibConfiguration
public class FileManagerAutoConfiguration {

    @Bean
    @Order(0)
    @ConfigurationProperties(prefix = "ignite.s3")
    public S3Properties getS3Properties(){
        return new S3Properties();
    }

    /**
     * ConditionalOnProperty requires ignite.s3.enable to be present and not "false", and the
     * expression must also evaluate to true, so both conditions must pass.
     */
    @Bean
    @Order(1)
    @ConditionalOnProperty(value = "ignite.s3.enable")
    @ConditionalOnExpression(value = "${ignite.s3.enable:true}")
    @ConditionalOnClass(name = "com.amazonaws.services.s3.AmazonS3")
    public FileManager getS3FileManager() {
        return new S3FileManager();
    }

    /**
     * ConditionalOnMissingBean makes this a fallback that is skipped when another FileManager
     * bean, such as the S3 one, is already registered.
     */
    @Bean
    @Order(2)
    @ConditionalOnMissingBean
    @ConditionalOnClass(name = "org.springframework.data.redis.core.RedisTemplate")
    public FileManager getRedisFileManager(){
        return new RedisFileManager();
    }

    /**
     * The RedisTemplate<String, byte[]> that RedisFileManager injects.
     */
    @Bean
    public RedisTemplate<String, byte[]> getFileRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, byte[]> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // String keys keep "file:"-prefixed paths readable, which the key-pattern delete in
        // RedisFileManager relies on.
        redisTemplate.setKeySerializer(RedisSerializer.string());
        // The byte-array serializer stores file content exactly as read, with no conversion.
        redisTemplate.setValueSerializer(RedisSerializer.byteArray());
        return redisTemplate;
    }
}
