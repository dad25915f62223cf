package com.jaltatia.ignite.tlog.core.autotables;

import com.jaltatia.ignite.tlog.core.autotables.proxy.ProxyRegister;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers ProxyRegister, which makes a proxy bean for each interface extending
 * AutoTableBaseRepository.
 */
@Configuration
public class ProxyConfig {

    /**
     * Static, as a registry post-processor must be made before the other beans of this class.
     */
    @Bean
    public static ProxyRegister proxyRegister() {
        return new ProxyRegister("com.jaltatia.ignite.tlog.core");
    }
}
