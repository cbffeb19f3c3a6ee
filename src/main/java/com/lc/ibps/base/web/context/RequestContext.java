/*
 * Finds the HTTP request bound to the current thread through Spring's RequestContextHolder.
 */
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <pre>
 * 描述：当前请求上下文
 * </pre>
 */
public class RequestContext {

	/**
	 * 描述：获取当前请求，不在请求中时返回 null
	 */
	public static HttpServletRequest getHttpServletRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// instanceof is false for null, so a thread with no bound attributes, or with attributes
		// of a non-servlet kind, gets null.
		if (attributes instanceof ServletRequestAttributes) {
			return ((ServletRequestAttributes) attributes).getRequest();
		}
		return null;
	}
}
