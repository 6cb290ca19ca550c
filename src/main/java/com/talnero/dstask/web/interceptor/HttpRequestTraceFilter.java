/*
 * Runs once per request: it replaces the thread's trace context, whose request path later serves
 * as a metric tag value, then finds the caller. The Authentication token is looked up first in
 * CacheUtil.USE_MAP and then in the database. Only when that finds no user is the personal token
 * tried, through CacheUtil.TOKEN_MAP and UserUtil. A request whose caller is not found goes on
 * without the attribute.
 */
package com.talnero.dstask.web.interceptor;

import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.service.UserTokenService;
import com.talnero.dstask.trace.InfTraceContext;
import com.talnero.dstask.trace.holder.InfTraceContextHolder;
import com.talnero.dstask.web.utils.CacheUtil;
import com.talnero.dstask.web.utils.UserUtil;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.lang.NonNull;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 请求过滤器: sets a fresh trace context for each request and makes the user of its token the
 * request's "current_login_user". It refuses nothing itself.
 */
@WebFilter(urlPatterns = "/*")
public class HttpRequestTraceFilter extends OncePerRequestFilter {

    @Value("${gateway.env}")
    private String env;

    @Resource
    private UserTokenService userTokenService;

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response,
                                    @NonNull FilterChain chain) throws ServletException, IOException {
        // A new context every time, because servlet threads are reused and the holder's
        // ThreadLocal would otherwise give this request the previous request's context.
        InfTraceContextHolder.set(new InfTraceContext().setEnv(env)
                .setParamInfo(request.getParameterMap())
                .setRequestPath(request.getRequestURI()));
        CurrentUser currentUser = findCurrentUser(request);
        if (currentUser != null) {
            request.setAttribute("current_login_user", currentUser);
        }
        chain.doFilter(request, response);
    }

    /**
     * The user of the Authentication token, kept in the cache or in user_token; else the user of
     * the personal token, as the backend answers it.
     */
    private CurrentUser findCurrentUser(HttpServletRequest request) {
        CurrentUser user = null;
        String token = request.getHeader("Authentication");
        if (StringUtils.isNotEmpty(token)) {
            // Only a user that is found gets cached, so an unknown token reaches the user_token
            // table again on every request.
            user = CacheUtil.USE_MAP.getIfPresent(token);
            if (user == null) {
                user = userTokenService.getUserFromDB(token);
                if (user != null) {
                    CacheUtil.USE_MAP.put(token, user);
                }
            }
        }
        String personToken = request.getHeader("datacake_token");
        // The personal token's whole info map is cached, not just its user; the user is read from
        // the key "user" and cast to CurrentUser.
        if (user == null && StringUtils.isNotEmpty(personToken)) {
            Map<String, Object> tokenInfo = CacheUtil.TOKEN_MAP.getIfPresent(personToken);
            if (tokenInfo == null) {
                tokenInfo = UserUtil.getPersonTokenInfo(request, personToken);
                CacheUtil.TOKEN_MAP.put(personToken, tokenInfo);
            }
            user = (CurrentUser) tokenInfo.get("user");
        }
        return user;
    }
}
