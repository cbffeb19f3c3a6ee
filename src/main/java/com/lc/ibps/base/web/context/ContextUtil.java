/*
 * Keeps the signed-in user per thread in a ThreadLocal. The id and name getters go through
 * getCurrentUser, so with nobody set they return the anonymous values.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.model.DefaultNoneUser;
import com.lc.ibps.api.base.model.User;

/**
 * <pre>
 * 描述：当前线程登录用户
 * </pre>
 */
public class ContextUtil {
	private static final ThreadLocal<User> currentUser = new ThreadLocal<>();

	/**
	 * 描述：获取当前用户，未登录时为 DefaultNoneUser
	 */
	public static User getCurrentUser() {
		User user = currentUser.get();
		// A new DefaultNoneUser is created on each call; nothing is stored.
		return null == user ? new DefaultNoneUser() : user;
	}

	public static String getCurrentUserId() {
		return getCurrentUser().getUserId();
	}

	public static String getCurrentUserFullName() {
		return getCurrentUser().getFullname();
	}

	/**
	 * 描述：登录当前线程的用户，null 为退出
	 */
	public static void setCurrentUser(User user) {
		if (null == user) {
			// remove drops the thread's entry entirely, so a pooled thread keeps no user into its
			// next task.
			currentUser.remove();
		} else {
			currentUser.set(user);
		}
	}
}
