/*
 * Entry point of the example service; RequestLimitConfig is pulled in through @Import because it
 * sits in com.belralio.request, outside the package Spring Boot scans from here.
 */
package com.belralio.example;

import com.belralio.request.RequestLimitConfig;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * A Spring Boot service that turns on request limiting.
 */
@SpringBootApplication
@Import(RequestLimitConfig.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
