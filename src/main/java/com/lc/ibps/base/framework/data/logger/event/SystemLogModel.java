/*
 * Snapshot of one call for logging. setRequest copies the URI, HTTP method, remote address and two
 * request attributes into fields, and setThr records a failure. The listener can then read these
 * values after the request is gone.
 */
package com.lc.ibps.base.framework.data.logger.event;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 * 描述：系统日志，在请求结束前从请求中取得所需的值
 * </pre>
 */
public class SystemLogModel {
	private String uri;
	private String method;
	private String ip;
	/**
	 * Typed Object because request attributes can hold any value, or null when not set.
	 */
	private Object userId;
	private Object userName;
	private Exception thr;

	/**
	 * 描述：取请求地址、方法、客户端地址，以及 LogMethodInterceptor 存放的 uid 与 ufn
	 */
	public void setRequest(HttpServletRequest request) {
		this.uri = request.getRequestURI();
		this.method = request.getMethod();
		this.ip = request.getRemoteAddr();
		this.userId = request.getAttribute("uid");
		this.userName = request.getAttribute("ufn");
	}

	public void setThr(Exception thr) {
		this.thr = thr;
	}

	public String getUri() {
		return uri;
	}

	public String getMethod() {
		return method;
	}

	public String getIp() {
		return ip;
	}

	public Object getUserId() {
		return userId;
	}

	public Object getUserName() {
		return userName;
	}

	public Exception getThr() {
		return thr;
	}
}
