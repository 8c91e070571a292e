package com.belralio.request.limiter.impl;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.limiter.Limiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 固定时间窗口限流算法
 * </br>
 * 原理:将时间划分为固定窗口进行计数，超过计数阈值后的QPS不再被处理,当窗口时间结束，清空计数;然后开始新的窗口计数
 * 
 *  </br>
 * 缺点：会出现分接口有很大的请求，因为下一次的时间可能只差一点点，那这样两秒的请求，最后都可以全部被处理了，系统就被击垮了
 */
public class FixedWindowCountLimiter implements Limiter {

    // 计数缓存容器
    private Map<String, Integer> countMap = new ConcurrentHashMap<>();

    // 时间戳缓存容器
    private Map<String, Long> timestampMap = new ConcurrentHashMap<>();

    @Override
    public boolean limit(String methodName, RequestLimit requestLimitAnnotation) {
        int qps = requestLimitAnnotation.qps();
        // 窗口时间
        long interval = requestLimitAnnotation.interval();
        // 当前时间戳消息
        long now = System.currentTimeMillis();
        // 接口调用计数
        int count = countMap.getOrDefault(methodName, 0);
        // 前一个时间戳
        long preTimestamp = timestampMap.computeIfAbsent(methodName, (k) -> now);

        // The window starts at a name's first call. The call that opens a new window passes
        // and counts as that window's first, so every window admits qps calls.
        if(now > preTimestamp + interval) {
            // 时间窗口已过，清除计数
            countMap.put(methodName, 1);
            // 更新时间消息
            timestampMap.put(methodName, now);
            // 未达到限流阈值
            return false;
        }

        // Rejected calls leave the count unchanged; with qps 5, the sixth counted call is refused.
        if(qps < count + 1) {
            // 已超过最大阈值，说明将突破
            return true;
        }

        // 未超过阈值、未突破
        countMap.put(methodName, count + 1);
        return false;
    }

}
