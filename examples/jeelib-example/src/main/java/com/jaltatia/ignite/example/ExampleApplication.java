package com.jaltatia.ignite.example;

import com.jaltatia.ignite.jeelib.EnableJeelib;
import com.jaltatia.ignite.jeelib.authority.EnableAuthority;
import com.jaltatia.ignite.jeelib.snowflake.EnableSnowflake;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A small host of jeelib: notes kept per project under /api/, behind jeelib's login and project
 * checks.
 */
@SpringBootApplication
@EnableJeelib
@EnableAuthority(apiUrlPrefix = "/api/")
@EnableSnowflake
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
