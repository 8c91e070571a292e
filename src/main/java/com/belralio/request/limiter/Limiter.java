package com.belralio.request.limiter;

import com.belralio.request.annotation.RequestLimit;

/**
 * 请求限流算法接口
 */
public interface Limiter {

    /**
     * 限流方法
     * 
     * @param methodName - 方法名
     * @param requestLimitAnnotation - 限流注解参数
     * 
     * @return true - 已达到限流阈值、false - 未达到限流阈值
     */
    boolean limit(String methodName, RequestLimit requestLimitAnnotation);
}
