/*
 * Registers a request-body advice with the highest ordering precedence that declines every body,
 * so no request body is altered around conversion.
 */
package com.lc.ibps.cloud.validator.advice;

import java.lang.reflect.Type;

import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;

/**
 *
 * <pre>
 * 描述：请求体增强处理，当前不处理任何请求体
 * </pre>
 */
@ControllerAdvice
@Order(Integer.MIN_VALUE)
public class RequestBodyAdviceHandler extends RequestBodyAdviceAdapter {

    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Returning false for every parameter keeps Spring from calling any of this advice's read
        // hooks.
        return false;
    }

}
