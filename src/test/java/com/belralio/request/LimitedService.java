/*
 * Test bean whose annotated methods only bump one shared counter, so a test can tell whether the
 * limiter let a body run. Each method carries its own settings and serves its own test. The nested
 * Other bean reuses the tokenBucket name, to show that limits are told apart by class and not by
 * method name alone.
 */
package com.belralio.request;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.enums.RequestLimitStrategy;
import org.springframework.stereotype.Component;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each method here has a limit of its own; {@link Other} repeats a name from another class.
 */
@Component
public class LimitedService {

    // 方法体被执行的次数
    private final AtomicInteger runs = new AtomicInteger();

    // 通过代理读取计数
    public int runs() { return runs.get(); }

    @RequestLimit(qps = 1, capacity = 3)
    public void tokenBucket() { runs.incrementAndGet(); }

    @RequestLimit(strategy = RequestLimitStrategy.FIXED_WINDOW, qps = 3, message = "fixed window full")
    public void fixedWindow() { runs.incrementAndGet(); }

    @RequestLimit(strategy = RequestLimitStrategy.SLIDE_WINDOW, qps = 3)
    public void slideWindow() { runs.incrementAndGet(); }

    @RequestLimit(strategy = RequestLimitStrategy.LEAKY_BUCKET, qps = 1, capacity = 3)
    public void leakyBucket() { runs.incrementAndGet(); }

    @RequestLimit(strategy = RequestLimitStrategy.RATE_LIMITER, qps = 1)
    public void rateLimiter() { runs.incrementAndGet(); }

    /**
     * Capacity 1 makes the second call fail at once, so the refill test needs exactly one new
     * token to pass again.
     */
    @RequestLimit(qps = 1, capacity = 1)
    public void tokenBucketRefill() { runs.incrementAndGet(); }

    @RequestLimit(strategy = RequestLimitStrategy.LEAKY_BUCKET, qps = 1, capacity = 1)
    public void leakyBucketDrain() { runs.incrementAndGet(); }

    /**
     * The 200 ms interval is short enough for a test to wait it out with a 250 ms sleep.
     */
    @RequestLimit(strategy = RequestLimitStrategy.FIXED_WINDOW, qps = 2, interval = 200)
    public void fixedWindowNext() { runs.incrementAndGet(); }

    @RequestLimit(strategy = RequestLimitStrategy.SLIDE_WINDOW, qps = 1, interval = 200)
    public void slideWindowSlide() { runs.incrementAndGet(); }

    @RequestLimit(qps = 1, capacity = 2)
    public void tokenBucketSteady() { runs.incrementAndGet(); }

    @RequestLimit(strategy = RequestLimitStrategy.LEAKY_BUCKET, qps = 1, capacity = 2)
    public void leakyBucketSteady() { runs.incrementAndGet(); }

    /**
     * The 400 ms interval lets a test push its earliest calls out of the window within half a
     * second.
     */
    @RequestLimit(strategy = RequestLimitStrategy.SLIDE_WINDOW, qps = 3, interval = 400, slider = 200)
    public void slideWindowSlots() { runs.incrementAndGet(); }

    // 另一个类中的同名方法
    @Component
    public static class Other {
        /**
         * The test calls this once after LimitedService.tokenBucket has run out and expects it to
         * pass.
         */
        @RequestLimit(qps = 1, capacity = 1)
        public void tokenBucket() { }
    }
}
