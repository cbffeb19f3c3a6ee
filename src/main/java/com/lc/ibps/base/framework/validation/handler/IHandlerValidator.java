/*
 * Contract for checking a batch of string values and returning the collected errors.
 */
package com.lc.ibps.base.framework.validation.handler;

/**
 * <pre>
 * 描述：处理器校验
 * </pre>
 */
public interface IHandlerValidator<T> {

    HandlerValidationErrors validate(String[] values);
}
