package com.talnero.dstask.trace.holder;

import com.talnero.dstask.trace.InfTraceContext;

/**
 * The trace context of the calling thread; a thread without one gets a fresh one.
 */
public class InfTraceContextHolder {

    private static final ThreadLocal<InfTraceContext> CONTEXT = ThreadLocal.withInitial(InfTraceContext::new);

    public static InfTraceContext get() {
        return CONTEXT.get();
    }

    public static void set(InfTraceContext context) {
        CONTEXT.set(context);
    }
}
