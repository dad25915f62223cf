/*
 * Maps session ids to Redis hashes under the redisson_tomcat_session: prefix, reading, updating
 * and deleting them for AuthoritySession. Without a RedisTemplate bean each call does nothing, and
 * getMap returns null.
 */
package com.jaltatia.ignite.jeelib.authority;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

public class AuthoritySessionManager {
    /**
     * Optional, so this manager can be created without Redis configured.
     */
    @Autowired(required = false)
    private RedisTemplate<String, String> redisTemplate;

    public AuthoritySession createSession(String sessionId){
        AuthoritySession session = new AuthoritySession(this, sessionId);
        return session;
    }

    public Map<Object, Object> getMap(String sessionId){
        if(redisTemplate == null){
            return null;
        }
        return redisTemplate.opsForHash().entries("redisson_tomcat_session:" + sessionId);
    }

    /**
     * Writes the given fields, then sets the whole key to expire maxIntervalTime seconds later.
     */
    void access(String sessionId, Map values, Long maxIntervalTime){
        if(redisTemplate == null){
            return ;
        }
        redisTemplate.opsForHash().putAll("redisson_tomcat_session:" + sessionId, values);
        redisTemplate.expire("redisson_tomcat_session:" + sessionId, maxIntervalTime, TimeUnit.SECONDS);
    }

    void invalidate(String sessionId){
        if(redisTemplate == null){
            return ;
        }
        redisTemplate.delete("redisson_tomcat_session:" + sessionId);
    }
}
