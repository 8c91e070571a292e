/*
 * Serves five GET endpoints that each return a fixed string, each under its own @RequestLimit, so
 * every strategy can be called by hand and pushed past its limit.
 */
package com.belralio.example;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.enums.RequestLimitStrategy;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * One endpoint for each limiting strategy.
 */
@RestController
public class ExampleController {

    /**
     * Names no strategy, so this endpoint runs on whatever strategy the annotation defaults to.
     */
    @GetMapping("/token-bucket")
    @RequestLimit(qps = 1, capacity = 5)
    public String tokenBucket() {
        return "token bucket ok";
    }

    /**
     * The only endpoint with its own rejection text; the others use the annotation's default
     * message.
     */
    @GetMapping("/fixed-window")
    @RequestLimit(strategy = RequestLimitStrategy.FIXED_WINDOW, qps = 5, message = "fixed window is full, try again later")
    public String fixedWindow() {
        return "fixed window ok";
    }

    @GetMapping("/slide-window")
    @RequestLimit(strategy = RequestLimitStrategy.SLIDE_WINDOW, qps = 5)
    public String slideWindow() {
        return "slide window ok";
    }

    /**
     * Takes the same qps 1 and capacity 5 as the token-bucket endpoint, so the two strategies can
     * be compared under equal load.
     */
    @GetMapping("/leaky-bucket")
    @RequestLimit(strategy = RequestLimitStrategy.LEAKY_BUCKET, qps = 1, capacity = 5)
    public String leakyBucket() {
        return "leaky bucket ok";
    }

    @GetMapping("/rate-limiter")
    @RequestLimit(strategy = RequestLimitStrategy.RATE_LIMITER, qps = 2)
    public String rateLimiter() {
        return "rate limiter ok";
    }
}
