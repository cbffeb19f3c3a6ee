/*
 * Base class for interceptors that also act as their own Spring AOP advisor. getPointcut builds
 * one AspectJ pointcut from the subclass expressions, and getAdvice hands back the instance
 * itself. invoke wraps each matched call with the before, after and thr hooks. When hasRtn is true
 * and before returns a non-null value, that value is returned in place of running the method.
 */
package com.lc.ibps.base.core.spring.annotation;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.Pointcut;
import org.springframework.aop.PointcutAdvisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;

/**
 * <pre>
 * 描述：方法拦截器基类。子类是自身的切面（advisor），拦截 defExpression() 匹配、defExcludes() 之外的 bean 方法。
 * </pre>
 */
public abstract class AbsMethodInterceptor implements MethodInterceptor, PointcutAdvisor {
	private boolean enabled = true;
	private AspectJExpressionPointcut pointcut;

	/** 描述：拦截的切点表达式，以“||”连接 */
	protected abstract String[] defExpression();

	/** 描述：排除的切点表达式，为 null 时不排除 */
	protected abstract String[] defExcludes();

	/** 描述：before 的非空返回值是否作为结果而不执行方法 */
	protected abstract boolean hasRtn();

	protected abstract Object before(MethodInvocation invocation);

	protected abstract void after(MethodInvocation invocation);

	protected abstract void thr(MethodInvocation invocation, Exception e);

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object rtn = before(invocation);
		// The short-circuit needs both conditions. On that path after still runs, but the method
		// and thr do not.
		if (hasRtn() && null != rtn) {
			after(invocation);
			return rtn;
		}
		Object result;
		try {
			result = invocation.proceed();
		} catch (Exception e) {
			// thr sees the exception before it is rethrown unchanged, and after is skipped on
			// failure. Throwables that are not Exceptions bypass both hooks.
			thr(invocation, e);
			throw e;
		}
		after(invocation);
		return result;
	}

	@Override
	public synchronized Pointcut getPointcut() {
		if (null == pointcut) {
			String expression = "(" + String.join(") || (", defExpression()) + ")";
			// Example: expressions {"a","b"} give "(a) || (b)", and excludes {"c"} then turn it
			// into "((a) || (b)) && !((c))".
			String[] excludes = defExcludes();
			if (null != excludes) {
				expression = "(" + expression + ") && !((" + String.join(") || (", excludes) + "))";
			}
			pointcut = new AspectJExpressionPointcut();
			pointcut.setExpression(expression);
		}
		return pointcut;
	}

	@Override
	public Advice getAdvice() {
		return this;
	}

	@Override
	public boolean isPerInstance() {
		return true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
