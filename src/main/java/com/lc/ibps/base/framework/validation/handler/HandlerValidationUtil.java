package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * <pre>
 * 描述：处理器校验工具
 * </pre>
 */
public class HandlerValidationUtil {

    /**
     * 描述：创建唯一性校验
     *
     * @param key     校验的键
     * @param name    占用值所在的名称
     * @param message 错误消息，null 时用默认消息
     * @param args    错误消息参数
     */
    public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator2(String key, String name, String message, Object[] args) {
        // Each call yields a new validator with its own record of the values it took.
        return new UniqueHandlerValidation(name, message, args);
    }

    /**
     * 描述：方法执行后释放校验占用的值
     */
    public static void processAfterInvoke(IHandlerValidator<?> validator) {
        // Only the validator that took a value can free it; other types are ignored.
        if (validator instanceof UniqueHandlerValidation) {
            ((UniqueHandlerValidation) validator).release();
        }
    }
}
