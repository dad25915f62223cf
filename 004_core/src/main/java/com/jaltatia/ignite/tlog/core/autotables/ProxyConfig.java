package com.jaltatia.ignite.tlog.core.autotables;

import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration class with no bean definitions; the annotation only registers it with the
 * context.
 */
@Configuration
public class ProxyConfig {
}
