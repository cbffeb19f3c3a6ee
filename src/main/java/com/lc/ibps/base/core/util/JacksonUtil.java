/*
 * Serializes objects to JSON with one shared default ObjectMapper. Jackson's checked failure is
 * rethrown as an unchecked IllegalArgumentException that keeps the cause.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <pre>
 * 描述：JSON 工具
 * </pre>
 */
public class JacksonUtil {
    private static final ObjectMapper mapper = new ObjectMapper();

    public static String toJsonString(Object o) {
        try {
            return mapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
