/*
 * Delegates blank checks to the Jodd library's StringUtil.
 */
package com.lc.ibps.base.core.util.string;

/**
 * <pre>
 * 描述：字符串工具
 * </pre>
 */
public class StringUtil {

    public static boolean isNotBlank(String s) {
        return jodd.util.StringUtil.isNotBlank(s);
    }
}
