/*
 * Unchecked exception carrying the annotation's message for a call the limiter refused.
 */
package com.belralio.request.exception;

/**
 * 接口请求限流异常
 */
public class RequestLimitException extends RuntimeException {

    public RequestLimitException(String message) {
        super(message);
    }

}
