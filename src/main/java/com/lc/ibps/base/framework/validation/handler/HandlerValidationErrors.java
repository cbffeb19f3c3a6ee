/*
 * Collects error messages from one validation; an empty list means it passed. getErrors returns
 * the live list, not a copy.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：校验错误
 * </pre>
 */
public class HandlerValidationErrors {
    private final List<String> errors = new ArrayList<>();

    public void add(String error) {
        errors.add(error);
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
