package com.belralio.request.limiter.impl;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.limiter.Limiter;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 滑动窗口计数限流
 * </br>
 * 固定窗口的升级版，降低两个计数周期的突刺现象。
 * </br>
 * 创建一个大小为单位时间的窗口，等分为n个控制点，在每个控制点有独立的计数流动，每隔一个控制点单位的时间，滑动窗口向前移动，并移除最旧的控制点，统计所有的计数之和作为请求量统计的最终结果，来判断请求量是否超了上限，然后决定是否执行 或者拒绝执行。
 */
public class SlideWindowCountLimiter implements Limiter {

    /**
     * A counter is built on a name's first call, so its qps, interval and slider stay fixed after
     * that.
     */
    private Map<String, SlidingWindowCounter> counterMap = new ConcurrentHashMap<>();

    /**
     * Its lists are not synchronized; the aspect's lock on the method name keeps calls for one
     * name in sequence.
     */
    private class SlidingWindowCounter {

        // 时间窗口周期内的并发总量
        private final int qps;
        // 时间窗口的大小
        private final int interval;
        // 每个滑块内的请求数量
        private LinkedList<Integer> sliders;
        // 滑块时间戳消息
        private LinkedList<Long> timestamps;
        // 时间窗口内的请求总量
        private int count;
        // 滑动窗口的分块数量
        private final int sliderNumber;

        public SlidingWindowCounter(int qps, int interval, int slider) {
            this.qps = qps;
            this.interval = interval;
            // With 1000 and 100 this gives 10 slots, with a slider longer than interval one; a slider
            // of 0 throws ArithmeticException.
            this.sliderNumber = Math.max(interval / slider, 1);
            sliders = new LinkedList<Integer>();
            timestamps = new LinkedList<Long>();
        }

        /**
         * Returns true when allowed. The two lists always hold the same number of entries.
         */
        public boolean allowRequest() {
            final long now = System.currentTimeMillis();
            // 将超过时间窗口的 槽移除
            while (!this.sliders.isEmpty()) {
                // 最旧槽的内部时间戳
                long timestamp = timestamps.isEmpty() ? 0L : timestamps.getFirst();
                // A slot expires only once its timestamp is more than interval ms old.
                if (now - timestamp <= this.interval) {
                    break;
                }
                // 移除过期的槽
                count -= sliders.removeFirst();
                timestamps.removeFirst();
            }

            // Refused requests are not recorded.
            if (count + 1 > qps) {
                // 超过阈值
                return false;
            }
            // 获取最后一个槽内部请求数量
            int lastCount = sliders.isEmpty() ? 0 : sliders.peekLast();
            // A request opens a new slot once the last one is interval / sliderNumber ms old, else it
            // goes into the last one, which keeps the timestamp of its first request.
            if (sliders.isEmpty() || now - timestamps.peekLast() >= this.interval / this.sliderNumber) {
                sliders.addLast(1);
                timestamps.addLast(now);
            } else {
                sliders.set(sliders.size() - 1, lastCount + 1);
            }
            // 滑动窗口的总请求量加1
            count++;
            return true;
        }

    }

    @Override
    public boolean limit(String methodName, RequestLimit requestLimitAnnotation) {
        // 预定值
        int qps = requestLimitAnnotation.qps();
        // 窗口时间
        int interval = requestLimitAnnotation.interval();
        // 滑块大小
        int slider = requestLimitAnnotation.slider();
        // 创建滑动计数器
        SlidingWindowCounter slidingWindowCounter = counterMap.computeIfAbsent(methodName, k -> new SlidingWindowCounter(qps, interval, slider));
        // 是否允许请求
        boolean isLimited = !slidingWindowCounter.allowRequest();
        return isLimited;
    }
}
