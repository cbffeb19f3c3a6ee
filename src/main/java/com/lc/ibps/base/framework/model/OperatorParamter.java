/*
 * Immutable name-value pair, plus a builder that collects pairs and returns them as an array.
 */
package com.lc.ibps.base.framework.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：操作参数，名称与值
 * </pre>
 */
public class OperatorParamter {
    private final String name;
    private final String value;

    public OperatorParamter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static class Builder {
        /**
         * Each builder owns its list, and duplicate names stay as separate entries.
         */
        private final List<OperatorParamter> paramters = new ArrayList<>();

        public static Builder create() {
            return new Builder();
        }

        public Builder add(String name, String value) {
            paramters.add(new OperatorParamter(name, value));
            return this;
        }

        /**
         * 描述：按添加顺序返回参数
         */
        public OperatorParamter[] build() {
            // toArray fills a new array, so later add calls do not change an array already
            // returned.
            return paramters.toArray(new OperatorParamter[0]);
        }
    }
}
