/*
 * Publishes a Marker bean. AuthorityAutoConfiguration loads only when this bean exists, that is,
 * when EnableAuthority imports this class.
 */
package com.jaltatia.ignite.jeelib.authority;

import com.jaltatia.ignite.jeelib.JeelibConfiguration;

import org.springframework.context.annotation.Bean;

/**
 * 用于标记 AuthorityEnable 已经配置
 */
@JeelibConfiguration
public class AuthorityMarkerConfiguration {
    @Bean
    public Marker authorityMakerBean() {
        return new Marker();
    }

    class Marker {
    }
}
