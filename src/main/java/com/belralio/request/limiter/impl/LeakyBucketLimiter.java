package com.belralio.request.limiter.impl;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.limiter.Limiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 漏桶限流算法
 * </br>
 * 原理:需要处理的请求以任意速率进入桶中、以恒定的速率流出水滴、当水滴流出的速率大于进入的速率,则桶空;
 * </br>
 * 当进入的速率大于流出的速率,则桶满,拒绝服务
 * 
 */
public class LeakyBucketLimiter implements Limiter {

    private Map<String, Integer> capacityMap = new ConcurrentHashMap<>();

    private Map<String, Long> timestampMap = new ConcurrentHashMap<>();

    @Override
    public boolean limit(String methodName, RequestLimit requestLimitAnnotation) {
        int qps = requestLimitAnnotation.qps();
        int capacity = requestLimitAnnotation.capacity();
        // 当前时间戳
        long now = System.currentTimeMillis();
        // 桶内水滴总数量
        int preCapacity = capacityMap.getOrDefault(methodName, 0);
        // 上一次调用的时间戳
        long prevTimestamp = timestampMap.getOrDefault(methodName, now);

        // 两次请求时间差
        int interval = (now - prevTimestamp) == 0 ? 0 : (int) ((now - prevTimestamp) / 1000);
        // 计算当前桶内水滴当前数量
        int curCapacity = preCapacity - interval * qps;
        // 防止负数出现,如果没有请求打过来,水滴会被漏完,桶是空的
        curCapacity = Math.max(curCapacity, 0);

        // Elapsed time counts whole seconds: 1999 ms drains only qps drops. An accepted call moves
        // the timestamp on by those whole seconds only, so the rest still counts towards the next
        // drain; an empty bucket restarts it at now.
        if(curCapacity + 1 > capacity) {
            //如果超出阈值,拒绝请求
            return true;
        }

        //未超出阈值,更新时间戳和桶内水滴数量
        timestampMap.put(methodName, curCapacity == 0 ? now : prevTimestamp + interval * 1000L);
        // Rejected calls change neither level nor timestamp, so drain time keeps adding up.
        capacityMap.put(methodName, curCapacity + 1);
        return false;
    }

}
