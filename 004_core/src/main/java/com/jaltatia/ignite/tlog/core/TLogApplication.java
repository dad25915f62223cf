package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.jeelib.EnableJeelib;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the tlog service: TLogCache's take thread, the table rollover and the services.
 */
@SpringBootApplication
@EnableJeelib
@EnableScheduling
public class TLogApplication {

    public static void main(String[] args) {
        SpringApplication.run(TLogApplication.class, args);
    }
}
