package com.lc.ibps.api.base.model;

/**
 * <pre>
 * 描述：用户
 * </pre>
 */
public interface User {

	/**
	 * ContextUtil falls back to DefaultNoneUser, whose id is "-1".
	 */
	String getUserId();

	String getFullname();
}
