/*
 * User returned when nobody is signed in, with a fixed id and name.
 */
package com.lc.ibps.api.base.model;

/**
 * <pre>
 * 描述：匿名用户
 * </pre>
 */
public class DefaultNoneUser implements User {
	@Override
	public String getUserId() {
		return "-1";
	}

	@Override
	public String getFullname() {
		return "anonymous";
	}
}
