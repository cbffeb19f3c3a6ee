/*
 * Named result states, each holding the fixed numeric code that getCode returns.
 */
package com.lc.ibps.api.base.constants;

/**
 * <pre>
 * 描述：返回状态
 * </pre>
 */
public enum StateEnum {
    SUCCESS(200),
    REQUEST_406(406),
    REQUEST_DUPLICATE(6001);

    private final int code;

    StateEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
