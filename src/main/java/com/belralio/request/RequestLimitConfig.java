package com.belralio.request;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @描述 请求限流配置类(bean注册)
 **/
@Configuration
@ComponentScan
public class RequestLimitConfig {
    // 无需配置bean
}
