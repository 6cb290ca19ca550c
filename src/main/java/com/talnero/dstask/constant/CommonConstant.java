package com.talnero.dstask.constant;

/**
 * Read through WebUtils. Content types must be written in lower case, because the request's is
 * lowered before the prefix test. Paths are Ant patterns, so ** spans any number of segments.
 */
public class CommonConstant {

    /**
     * Requests with these methods skip the user-group rule and the operate log.
     */
    public static final String[] IGNORE_METHOD = {"OPTIONS"};

    /**
     * Requests with these content types skip the user-group rule and the operate log.
     */
    public static final String[] IGNORE_CONTENT = {"multipart/form-data"};

    /**
     * 首页接口: a user with no user group may still call them.
     */
    public static final String[] IGNORE_HOMEPAGE = {"/api-gateway/ds_task/ds/expand/remote", "/api-gateway/ds_task/accessuser/**"};

    /**
     * Paths of the OIDC sign-in flow, not logged.
     */
    public static final String[] OIDC_INTERCEPT_PATHS = {"/oauth2/**", "/login/oauth2/**"};

    /**
     * Requests that carry an OIDC token in these headers are not logged.
     */
    public static final String[] OIDC_HEADERS = {"Authorization"};

    /**
     * The proxied user info carries the licence days left.
     */
    public static final boolean IS_LICENSE = true;
}
