/*
 * Spring Boot tests that push each LimitedService method past its limit, then check the
 * RequestLimitException message and that the rejected call never ran. Timed tests sleep past an
 * interval or a refill second and expect calls to pass again. The service bean is shared by the
 * whole class, so each test calls methods that no other test touches.
 */
package com.belralio.request;

import com.belralio.request.exception.RequestLimitException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

@SpringBootTest
class RequestLimitTest {

    /**
     * Expected from every annotation that sets no message of its own.
     */
    private static final String DEFAULT_MESSAGE = "接口请求过于频繁，请稍后再试";

    @Autowired
    private LimitedService service;

    @Autowired
    private LimitedService.Other other;

    /**
     * Passes the first allowed calls, then expects the next to throw the message without running
     * the method body.
     */
    private void assertBurst(int allowed, Runnable call, String message) {
        for (int i = 0; i < allowed; i++) {
            call.run();
        }
        // Read only after the allowed calls, so the count just has to stay the same across the
        // rejected call.
        int runs = service.runs();
        assertEquals(message, assertThrows(RequestLimitException.class, call::run).getMessage());
        assertEquals(runs, service.runs());
    }

    @Test
    void tokenBucketIsTheDefaultAndAllowsCapacityCalls() {
        assertBurst(3, service::tokenBucket, DEFAULT_MESSAGE);
        // 另一个类中的同名方法有自己的令牌桶
        other.tokenBucket();
    }

    @Test
    void fixedWindowAllowsQpsCallsWithCustomMessage() {
        assertBurst(3, service::fixedWindow, "fixed window full");
    }

    @Test
    void fixedWindowAllowsQpsCallsInALaterWindow() throws InterruptedException {
        assertBurst(2, service::fixedWindowNext, DEFAULT_MESSAGE);
        // 250 ms is longer than the 200 ms interval, so this second burst lands in a new window
        // and again gets 2 calls.
        Thread.sleep(250);
        assertBurst(2, service::fixedWindowNext, DEFAULT_MESSAGE);
    }

    @Test
    void slideWindowAllowsQpsCalls() {
        assertBurst(3, service::slideWindow, DEFAULT_MESSAGE);
    }

    @Test
    void slideWindowDropsCallsOlderThanInterval() throws InterruptedException {
        service.slideWindowSlots();
        service.slideWindowSlots();
        Thread.sleep(300);
        service.slideWindowSlots();
        // 前两次调用已超过 interval(400毫秒)，只剩第三次在窗口内
        Thread.sleep(150);
        // One call is still inside the window and qps is 3, so two more pass and the next is
        // rejected.
        assertBurst(2, service::slideWindowSlots, DEFAULT_MESSAGE);
    }

    @Test
    void leakyBucketAllowsCapacityCalls() {
        assertBurst(3, service::leakyBucket, DEFAULT_MESSAGE);
    }

    @Test
    void rateLimiterAllowsOneCallAtQpsOne() {
        assertBurst(1, service::rateLimiter, DEFAULT_MESSAGE);
    }

    @Test
    void limitedCallsPassAgainAfterTheirTime() throws InterruptedException {
        assertBurst(1, service::slideWindowSlide, DEFAULT_MESSAGE);
        assertBurst(1, service::tokenBucketRefill, DEFAULT_MESSAGE);
        assertBurst(1, service::leakyBucketDrain, DEFAULT_MESSAGE);
        // 滑动窗口在 interval(200毫秒) 之后放行
        Thread.sleep(250);
        service.slideWindowSlide();
        // 令牌桶与漏桶按整秒补充/漏出
        Thread.sleep(900);
        // The sleeps add up to about 1150 ms after the bursts, more than the one second a new
        // token or a drained slot needs.
        service.tokenBucketRefill();
        service.leakyBucketDrain();
    }

    @Test
    void bucketsCountTimeBetweenCallsUnderASecondApart() throws InterruptedException {
        service.tokenBucketSteady();
        service.leakyBucketSteady();
        Thread.sleep(600);
        service.tokenBucketSteady();
        service.leakyBucketSteady();
        // 距第一次调用已过一秒，补充/漏出一个
        Thread.sleep(500);
        // This call comes about 1100 ms after the first one but only 500 ms after the last. It
        // passes only if the 600 ms gap before the second call still counts toward refill.
        service.tokenBucketSteady();
        service.leakyBucketSteady();
    }
}
