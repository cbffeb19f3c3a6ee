/*
 * Intercepts public methods in the provider packages under com.lc.ibps and publishes at most one
 * SystemLogEvent per request, after the call returns or throws. before marks the request when the
 * current user is a DefaultNoneUser; otherwise it clears that mark and stores the user id and full
 * name as request attributes. after and thr skip logging when either marker attribute is present
 * or the URI is in the ignore list. Otherwise they set 'log.executed' and publish an event that
 * carries the request, plus the exception in thr. All state lives in attributes of the
 * RequestContext request, so nothing happens when there is no current request.
 */
package com.lc.ibps.cloud.validator.aop;

import com.lc.ibps.api.base.model.DefaultNoneUser;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.spring.annotation.AbsMethodInterceptor;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.builder.Builder;
import com.lc.ibps.base.framework.data.logger.event.SystemLogEvent;
import com.lc.ibps.base.framework.data.logger.event.SystemLogModel;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.context.RequestContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "com.lc.system.log")
public class LogMethodInterceptor extends AbsMethodInterceptor {
	/**
	 * Comma-separated URIs compared exactly with getRequestURI and bindable from
	 * com.lc.system.log.ignores. An entry with a surrounding space or a trailing slash does not
	 * match.
	 */
	private String ignores = "/log/log/save,/log/log/saveLogs,/log/log/query,/log/log/get,/log/dataLog/saveLog,"
			+ "/log/dataLog/query,/log/dataLog/get";

	@Override
	protected String[] defExpression() {
		return new String[] { "execution(public * com.lc.ibps..*.provider..*.*(..))" };
	}

	@Override
	protected String[] defExcludes() {
		return null;
	}

	@Override
	protected boolean hasRtn() {
		return false;
	}

	@Override
	protected Object before(MethodInvocation invocation) {
		if (!isEnabled() || isRequestNull())
			return null;
		User user = ContextUtil.getCurrentUser();
		if (user instanceof DefaultNoneUser) {
			// This marker alone suppresses logging in after and thr for the rest of the request.
			RequestContext.getHttpServletRequest().setAttribute("log.executed.0", "0");
		} else {
			// Cleared so that a marker set earlier in the same request does not suppress logging
			// once a real user is present.
			RequestContext.getHttpServletRequest().removeAttribute("log.executed.0");
			RequestContext.getHttpServletRequest().setAttribute("uid", ContextUtil.getCurrentUserId());
			RequestContext.getHttpServletRequest().setAttribute("ufn", ContextUtil.getCurrentUserFullName());
		}
		return null;
	}

	@Override
	protected void after(MethodInvocation invocation) {
		if (!isEnabled() || isIgnoreUri())
			return;
		// Set before publishing so that any later intercepted method in the same request skips
		// logging. With nested provider calls, the call that finishes first publishes and the
		// enclosing ones do not.
		RequestContext.getHttpServletRequest().setAttribute("log.executed", "0");
		SystemLogModel model = Builder
				.of(SystemLogModel::new).with(SystemLogModel::setRequest, RequestContext.getHttpServletRequest())
				.build();
		SystemLogEvent ev = new SystemLogEvent(model);
		AppUtil.publishEvent(ev);
	}

	@Override
	protected void thr(MethodInvocation invocation, Exception e) {
		if (!isEnabled() || isIgnoreUri())
			return;
		RequestContext.getHttpServletRequest().setAttribute("log.executed", "0");
		SystemLogModel model = Builder
				.of(SystemLogModel::new).with(SystemLogModel::setRequest, RequestContext.getHttpServletRequest())
				.with(SystemLogModel::setThr, e).build();
		SystemLogEvent ev = new SystemLogEvent(model);
		AppUtil.publishEvent(ev);
	}

	public String getIgnores() {
		return ignores;
	}

	public void setIgnores(String ignores) {
		this.ignores = ignores;
	}

	private boolean isIgnoreUri() {
		if (isRequestNull())
			return true;
		final String uri = RequestContext.getHttpServletRequest().getRequestURI();
		// The list is split again on every check, so a value changed through setIgnores takes
		// effect on the next call.
		String[] ignoreArray = ignores.split(",");
		Set<String> ignoreSet = new HashSet<>(Arrays.asList(ignoreArray));
		final Object logExecuted0 = RequestContext.getHttpServletRequest().getAttribute("log.executed.0");
		final Object logExecuted = RequestContext.getHttpServletRequest().getAttribute("log.executed");
		if (Objects.nonNull(logExecuted0) || Objects.nonNull(logExecuted) || ignoreSet.contains(uri)) {
			return true;
		}
		return false;
	}
	
	private boolean isRequestNull() {
		HttpServletRequest request = RequestContext.getHttpServletRequest();
		if (Objects.isNull(request))
			return true;
		return false;
	}
}
