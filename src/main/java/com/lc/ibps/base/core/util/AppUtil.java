/*
 * When Spring constructs this component, it stores the application context in a static field so
 * that static publishEvent can reach it. Calling publishEvent before that point throws
 * NullPointerException.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 描述：应用上下文工具
 * </pre>
 */
@Component
public class AppUtil {
	private static ApplicationContext context;

	public AppUtil(ApplicationContext context) {
		AppUtil.context = context;
	}

	public static void publishEvent(ApplicationEvent event) {
		context.publishEvent(event);
	}
}
