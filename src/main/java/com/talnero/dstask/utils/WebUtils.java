package com.talnero.dstask.utils;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;

/**
 * Matches a request against the lists of {@link com.talnero.dstask.constant.CommonConstant}.
 */
public class WebUtils {

    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    public static boolean requestAnyIsMatch(HttpServletRequest request, String[] methods, String[] contents) {
        return methodIsMatch(request, methods) || contentIsMatch(request, contents);
    }

    public static boolean methodIsMatch(HttpServletRequest request, String[] methods) {
        // A null list throws. An empty list never matches.
        return Arrays.stream(methods).anyMatch(request.getMethod()::equalsIgnoreCase);
    }

    /**
     * The content type matches when it starts with one of the given types, whatever its charset
     * or boundary.
     */
    public static boolean contentIsMatch(HttpServletRequest request, String[] contents) {
        // A missing content type becomes empty and matches no non-empty prefix. For example,
        // "multipart/form-data; boundary=x" matches multipart/form-data.
        String contentType = StringUtils.defaultString(request.getContentType()).toLowerCase();
        return Arrays.stream(contents).anyMatch(contentType::startsWith);
    }

    /**
     * Ant patterns, matched against the request's path.
     */
    public static boolean pathIsMatch(HttpServletRequest request, String[] paths) {
        // Matched against the whole URI, with the context path included and the query left out.
        return Arrays.stream(paths).anyMatch(path -> PATH_MATCHER.match(path, request.getRequestURI()));
    }

    /**
     * Matches when one of the headers is present and not empty.
     */
    public static boolean headerIsMatch(HttpServletRequest request, String[] headers) {
        // A value of only spaces still counts as present.
        return Arrays.stream(headers).anyMatch(header -> StringUtils.isNotEmpty(request.getHeader(header)));
    }
}
