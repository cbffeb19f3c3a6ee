/*
 * Stores the injected MessageSource in a static field so that static getMessage can resolve codes.
 * The locale comes from LocaleContextHolder, which holds it per thread, so it is the locale of the
 * thread calling.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：国际化消息，按当前语言从 MessageSource 获取；未知的 code 返回 null
 * </pre>
 */
@Component
public class I18nUtil {
    private static MessageSource messageSource;

    public I18nUtil(MessageSource messageSource) {
        I18nUtil.messageSource = messageSource;
    }

    public static String getMessage(String code) {
        // Delegates with null arguments.
        return getMessage(code, null);
    }

    public static String getMessage(String code, Object[] args) {
        // Passing a null default message selects the overload that does not throw for an unknown
        // code.
        return messageSource.getMessage(code, args, null, LocaleContextHolder.getLocale());
    }
}
