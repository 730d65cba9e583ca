package com.cynonex.bus;

import java.lang.reflect.Method;

/**
 * A subscriber's method annotated with {@link com.cynonex.bus.annotation.Subscribe}: it takes no
 * parameter or one, the posted object.
 */
class SubscribeMethod {
    final Object subscriber;
    final Method method;
    final String action;
    final int threadMode;

    SubscribeMethod(Object subscriber, Method method, String action, int threadMode) {
        this.subscriber = subscriber;
        this.method = method;
        this.action = action;
        this.threadMode = threadMode;
    }

    /** Whether this method takes the event: a parameterless method takes any, others need the type. */
    boolean accepts(Object event) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length == 0) {
            return true;
        }
        return types.length == 1 && (event == null ? !types[0].isPrimitive() : box(types[0]).isInstance(event));
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
