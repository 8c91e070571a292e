package com.belralio.request.enums;

import com.belralio.request.limiter.Limiter;
import com.belralio.request.limiter.impl.FixedWindowCountLimiter;
import com.belralio.request.limiter.impl.LeakyBucketLimiter;
import com.belralio.request.limiter.impl.RateLimiter;
import com.belralio.request.limiter.impl.SlideWindowCountLimiter;
import com.belralio.request.limiter.impl.TokenBucketLimiter;

/**
 * 请求限流策略枚举类
 */
public enum RequestLimitStrategy {
    /**
     * 固定窗口限流算法
     */
    FIXED_WINDOW(new FixedWindowCountLimiter(), "固定窗口限流算法"),

    /**
     * 滑动窗口(窗口内截取固定时间阈值并且划分N个小份，并计数;当时间变化时，窗口后移，窗口最新时刻的时间条进入计时，窗口开始时刻的时间条移出计时)
     */
    SLIDE_WINDOW(new SlideWindowCountLimiter(), "滑动窗口限流算法"),

    /**
     * 漏桶限流算法(需要处理的请求以任意速率进入桶中、以恒定的速率流出水滴、当水滴流出的速率大于进入的速率,则桶空;当进入的速率大于流出的速率,则桶满,拒绝服务)
     */
    LEAKY_BUCKET(new LeakyBucketLimiter(), "漏桶限流算法"),

    /**
     * 令牌桶限流策略
     */
    TOKEN_BUCKET(new TokenBucketLimiter(), "令牌桶限流算法"),

    /**
     * 令牌桶限流封装策略
     */
    RATE_LIMITER(new RateLimiter(), "令牌桶限流算法");

    /**
     * One limiter instance per constant for the whole JVM, so every method using a strategy shares
     * its maps, keyed by the method's signature.
     */
    private Limiter limiter;

    private String description;

    /**
     * Limiters are built when the enum class loads, not by Spring.
     */
    RequestLimitStrategy(Limiter limiter, String description) {
        this.limiter = limiter;
        this.description = description;
    }

    public Limiter getLimiter() {
        return limiter;
    }

    public String getDescription() {
        return description;
    }
}
