/*
 * Wires the id generator. It picks a storage adapter according to which Redis client is on the
 * classpath, creates the SnowflakeHolder that uses that adapter, and provides the
 * string-serialized RedisTemplate that the RedisTemplate adapter needs. It also turns on
 * scheduling so the holder's periodic refresh runs.
 */
package com.jaltatia.ignite.jeelib.snowflake;

import com.jaltatia.ignite.jeelib.JeelibConfiguration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.scheduling.annotation.EnableScheduling;

@JeelibConfiguration
@EnableScheduling
public class SnowflakeAutoConfiguration {
    /**
     * Created only when Spring Data Redis is present and no other SnowflakeOperateAdapter bean is
     * registered by the time this condition is checked.
     */
    @Bean
    @ConditionalOnClass(name = {"org.springframework.data.redis.core.RedisTemplate"})
    @ConditionalOnMissingBean(SnowflakeOperateAdapter.class)
    public SnowflakeOperateAdapter getRedisTemplateBaseOperate() {
        return new RedisTemplateBaseOperater();
    }

    @Bean
    @ConditionalOnClass(name = {"org.redisson.api.RedissonClient"})
    @ConditionalOnMissingBean(SnowflakeOperateAdapter.class)
    public SnowflakeOperateAdapter getRedissonBaseOperate() {
        return new RedissonBaseOperater();
    }

    /**
     * Depends on an adapter bean existing; without one the holder is not created, and the static
     * SnowflakeHolder.nextId has no instance to use.
     */
    @Bean
    @ConditionalOnBean(SnowflakeOperateAdapter.class)
    public SnowflakeHolder getSnowflakeHolder() {
        return new SnowflakeHolder();
    }

    /**
     * The RedisTemplate<String, Object> that RedisTemplateBaseOperater injects; its hash holds
     * plain strings.
     */
    @Bean
    public RedisTemplate<String, Object> getSnowflakeRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        redisTemplate.setDefaultSerializer(RedisSerializer.string());
        return redisTemplate;
    }
}
