package com.belralio.request;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * A host application for the tests, joined to the library as a service would be.
 */
@SpringBootApplication
@Import(RequestLimitConfig.class)
public class RequestLimitTestApplication {
}
