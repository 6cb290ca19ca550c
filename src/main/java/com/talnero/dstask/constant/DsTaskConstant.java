package com.talnero.dstask.constant;

/**
 * The key of the task service in DOMAIN_LIST, and the path segment after /api-gateway/ that routes
 * to it.
 */
public class DsTaskConstant {

    /**
     * The domain of the backend task service.
     */
    public static final String DS = "ds_task";
}
