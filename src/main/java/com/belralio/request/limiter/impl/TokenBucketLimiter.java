package com.belralio.request.limiter.impl;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.limiter.Limiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 令牌桶限流算法
 * </br>
 * 原理：假设有个桶每秒存放r个令牌，桶满则不再添加；每来一个请求，就会从桶中拿走一个令牌；如果桶是空的，则直接拒绝请求；这样就间接的将流量控制在r
 * </br>
 * 算法实现:这里主要是延迟计算
 *  当取令牌时：1、计算时间差，并以r计算出在这段时间生成的令牌  2、更新令牌数  3、令牌数-1后为结果  4、如果结果<0，则拒绝该请求；如果结果>=0，则允许该请求
 * 
 */
public class TokenBucketLimiter implements Limiter {

    // 缓存令牌计数容器
    private Map<String, Integer> tokenCountMap = new ConcurrentHashMap<>();

    // 缓存时间戳容器
    private Map<String, Long> timestampMap = new ConcurrentHashMap<>();

    /**
     * A name starts with a full bucket of capacity tokens.
     */
    @Override
    public boolean limit(String methodName, RequestLimit requestLimitAnnotation) {
        // 每秒产生的令牌数量
        int qps = requestLimitAnnotation.qps();
        // 令牌桶容量
        int capacity = requestLimitAnnotation.capacity();
        // 当前时间戳
        long now = System.currentTimeMillis();
        // 上一次剩余的令牌数量
        int preTokenCount = tokenCountMap.getOrDefault(methodName, capacity);
        // 上一次调用的时间戳
        long prevTimestamp = timestampMap.getOrDefault(methodName, now);

        // 时间差(秒)
        int interval = (now - prevTimestamp) == 0 ? 0 : (int)((now - prevTimestamp) / 1000);
        // 获取当前令牌数量
        int curTokenCount = preTokenCount + interval * qps;
        // 避免超出桶容量
        curTokenCount = Math.min(curTokenCount, capacity);

        // Refill counts whole seconds: qps 5 after 2.5 s adds 10. An accepted call moves the
        // timestamp on by those whole seconds only, so the rest still counts towards the next
        // refill; a full bucket restarts it at now. Refused calls leave the timestamp unchanged.
        if(curTokenCount < 1) {
            // 当前令牌数量不足，返回限流消息
            return true;
        }else{
            // 更新时间戳，更新令牌数量
            timestampMap.put(methodName, curTokenCount == capacity ? now : prevTimestamp + interval * 1000L);
            tokenCountMap.put(methodName, curTokenCount - 1);
            return false;
        }
    }

}
