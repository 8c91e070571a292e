package com.belralio.request.annotation;

import com.belralio.request.enums.RequestLimitStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @描述 请求限流注解
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequestLimit {

    // 限流策略 默认使用令牌桶限流算法
    RequestLimitStrategy strategy() default RequestLimitStrategy.TOKEN_BUCKET;

    //限定每秒通过的请求数
    int qps();

    //被限流之后的响应消息
    String message() default "接口请求过于频繁，请稍后再试";

    //令牌桶容量，默认10
    int capacity() default 10;

    //限定某一时刻内(单位毫秒)
    int interval() default 1000;

    //滑动窗口最小分度值(限制滑动窗口每个滑块的大小,默认100毫秒,即一个滑动窗口会分为10个滑块)
    int slider() default 100;
}
