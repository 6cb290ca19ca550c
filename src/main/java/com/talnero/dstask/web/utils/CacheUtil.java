/*
 * Holds four process-wide Guava caches as public static fields shared by the authentication code:
 * cached users, the latest token per user name, token information maps, and license flags. The
 * first three drop an entry after an idle period and hold at most 250 entries each. LICENSE_CACHE
 * expires 24 hours after each write and has no size limit.
 */
package com.talnero.dstask.web.utils;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.talnero.dstask.bean.CurrentUser;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RestController;

/**
 * 缓存工具
 */
@RestController
public class CacheUtil {
    private static final Logger log = LoggerFactory.getLogger(CacheUtil.class);

    /**
     * UserUtil.checkUserToken evicts entries here using a token as the key.
     */
    public static Cache<String, CurrentUser> USE_MAP = CacheBuilder.newBuilder()
            .concurrencyLevel(8)
            .expireAfterAccess(24L, TimeUnit.HOURS)
            .initialCapacity(110)
            .maximumSize(250)
            .build();

    /**
     * Maps a user name to the most recent token seen for that user.
     */
    public static Cache<String, String> USE_TOKEN_MAP = CacheBuilder.newBuilder()
            .concurrencyLevel(8)
            .expireAfterAccess(24L, TimeUnit.HOURS)
            .initialCapacity(110)
            .maximumSize(250)
            .build();

    /**
     * Entries expire after 30 idle minutes.
     */
    public static Cache<String, Map<String, Object>> TOKEN_MAP = CacheBuilder.newBuilder()
            .concurrencyLevel(8)
            .expireAfterAccess(30L, TimeUnit.MINUTES)
            .initialCapacity(110)
            .maximumSize(250)
            .build();

    /**
     * Reads do not extend an entry's 24-hour lifetime.
     */
    public static Cache<String, Boolean> LICENSE_CACHE = CacheBuilder.newBuilder()
            .concurrencyLevel(1)
            .expireAfterWrite(24L, TimeUnit.HOURS)
            .initialCapacity(10)
            .build();
}
