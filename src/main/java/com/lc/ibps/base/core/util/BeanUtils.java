/*
 * Checks emptiness by runtime type. A string of spaces has length above zero, so it counts as not
 * empty.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * <pre>
 * 描述：对象判空
 * </pre>
 */
public class BeanUtils {

    /**
     * 描述：null、空字符串、空集合、空 Map 与空数组为空
     */
    public static boolean isNotEmpty(Object o) {
        if (null == o) {
            return false;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() > 0;
        }
        if (o instanceof Collection) {
            return !((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return !((Map<?, ?>) o).isEmpty();
        }
        // Arrays of any component type, primitives included, are measured by reflection. Any other
        // object returns true.
        return !o.getClass().isArray() || Array.getLength(o) > 0;
    }
}
