/*
 * Runs before each method annotated with @RequestLimit. It takes the limiter shared by the
 * annotation's strategy and asks it, under a per-signature lock, whether this call goes over the
 * limit. If it does, it throws RequestLimitException with the annotation's message, so the method
 * body never runs.
 */
package com.belralio.request.aspect;

import com.belralio.request.annotation.RequestLimit;
import com.belralio.request.enums.RequestLimitStrategy;
import com.belralio.request.exception.RequestLimitException;
import com.belralio.request.limiter.Limiter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

/**
 * @描述 接口请求限流切面，拦截含有@RequestLimit注解的接口
 **/
@Aspect
@Component
public class RequestLimitAspect {

    @Before("@annotation(requestLimitAnnotation)")
    public void rateLimitCheck(JoinPoint joinPoint, RequestLimit requestLimitAnnotation) {
        // toLongString includes the declaring type and parameter types, so overloaded methods get
        // separate limiter state and separate locks.
        String methodName = joinPoint.getSignature().toLongString();
        String message = requestLimitAnnotation.message();
        // 默认使用令牌桶的限流策略
        RequestLimitStrategy strategy = requestLimitAnnotation.strategy();
        Limiter limiter = strategy.getLimiter();
        // 限流结果
        boolean isLimited = true;
        // The interned signature is one JVM-wide lock per method; it keeps each limiter's
        // read-then-write on its maps from interleaving.
        synchronized (methodName.intern()) {
            isLimited = limiter.limit(methodName, requestLimitAnnotation);
        }
        // 达到限流阈值
        if(isLimited) {
            throw new RequestLimitException(message);
        }
    }

}
