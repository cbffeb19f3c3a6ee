/*
 * Keeps "name:value" holds in one static concurrent set shared by every instance in this JVM. Each
 * instance records the holds it added so that release removes only those. A value already held by
 * another instance fails. So does a value repeated in the same call, or one this instance already
 * holds from an earlier validate.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * 描述：唯一性校验。在本进程内占用名称下的每个值，已被其他调用占用的值为错误且不占用
 * </pre>
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {
    private static final Set<String> holds = ConcurrentHashMap.newKeySet();

    private final String name;
    private final String message;
    private final Object[] args;
    private final List<String> taken = new ArrayList<>();

    public UniqueHandlerValidation(String name, String message, Object[] args) {
        this.name = name;
        this.message = message;
        this.args = args;
    }

    @Override
    public HandlerValidationErrors validate(String[] values) {
        HandlerValidationErrors errors = new HandlerValidationErrors();
        for (String value : values) {
            // Example: name "test" and value "v" give the hold "test:v".
            String hold = name + ":" + value;
            // Set.add is atomic and returns false when the hold exists, so two racing callers
            // cannot both take it.
            if (holds.add(hold)) {
                taken.add(hold);
            } else if (null == message) {
                errors.add("The " + name + " '" + value + "' is in use.");
            } else {
                // A custom message is formatted with the same args for every failed value, so it
                // cannot name the value.
                errors.add(MessageFormat.format(message, args));
            }
        }
        return errors;
    }

    /**
     * 描述：释放本校验占用的值
     */
    public void release() {
        taken.forEach(holds::remove);
        // Clearing the list makes a second release do nothing.
        taken.clear();
    }
}
