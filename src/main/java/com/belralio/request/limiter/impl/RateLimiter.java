/*
 * Keeps one Guava RateLimiter per method signature, created on the first call at the annotation's
 * qps, and refuses a call when tryAcquire finds no permit free at once.
 */
package com.belralio.request.limiter.impl;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.limiter.Limiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RateLimiter限流封装策略
 * </br>
 * 使用Google Guava的RateLimiter来实现限流。Guava提供了一个基于令牌桶算法的限流器(RateLimiter)。
 * 该限流器桶中的令牌数是动态变化的：在速率R的情况下，每1/R秒内就会生成一个新的令牌。
 * </br>
 * 这里采用非阻塞的tryAcquire()，拿不到令牌时直接判定为被限流。
 */
public class RateLimiter implements Limiter {

    // 缓存限流器容器
    private Map<String, com.google.common.util.concurrent.RateLimiter> rateLimiterMap = new ConcurrentHashMap<>();

    /**
     * Only qps is read, and only when the key is first seen; Guava rejects a qps of zero or below
     * with IllegalArgumentException.
     */
    @Override
    public boolean limit(String methodName, RequestLimit requestLimitAnnotation) {
        // 预定值
        int qps = requestLimitAnnotation.qps();
        // 创建 RateLimiter
        com.google.common.util.concurrent.RateLimiter rateLimiter = rateLimiterMap.computeIfAbsent(methodName, key -> com.google.common.util.concurrent.RateLimiter.create(qps));
        // 尝试获取令牌，返回false-请求被限流、true-未被限流
        boolean isLimited = !rateLimiter.tryAcquire();
        return isLimited;
    }
}
