/*
 * Resolves a caller's identity through a remote identity service and tracks the newest token for
 * each user. getRemoteUser and getPersonTokenInfo both call getHttpInfo. It picks the endpoint by
 * credential type, under the server URL of the DS domain cached in DomainServiceImpl. When the
 * reply code is not a success code, both mark the request with "auth_exception", which makes
 * HttpResponseTraceAdvice skip logging, and then throw AuthException. checkUserToken keeps
 * CacheUtil's per-user token map up to date.
 */
package com.talnero.dstask.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.constant.BaseResponseCodeEnum;
import com.talnero.dstask.constant.DsTaskConstant;
import com.talnero.dstask.exception.AuthException;
import com.talnero.dstask.exception.ServiceException;
import com.talnero.dstask.service.impl.DomainServiceImpl;
import com.talnero.dstask.utils.HttpUtil;
import com.talnero.dstask.web.vo.BaseResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class UserUtil {
    private static final Logger log = LoggerFactory.getLogger(UserUtil.class);

    public static CurrentUser getRemoteUser(HttpServletRequest request, String authentication) {
        BaseResponse resp = getHttpInfo(authentication, null);
        // This check runs before the code check. If the reply's data text occurs within the
        // INVALID_USER message, the call throws ServiceException instead of AuthException.
        if (resp.getData() != null && BaseResponseCodeEnum.INVALID_USER.getMessage().contains(resp.getData().toString())) {
            log.error("invalid user: " + resp.toString());
            throw new ServiceException(BaseResponseCodeEnum.INVALID_USER);
        }
        // Both 0 and 200 count as success, and any other code is treated as not logged in.
        if (resp.getCode() != 0 && resp.getCode() != HttpStatus.OK.value()) {
            request.setAttribute("auth_exception", BaseResponseCodeEnum.NO_LOGIN);
            throw new AuthException(BaseResponseCodeEnum.NO_LOGIN);
        }
        // The reply data is parsed as JSON, and its nested "data" object is mapped onto
        // CurrentUser.
        JSONObject data = JSONObject.parseObject(resp.getData().toString());
        CurrentUser user = JSONObject.parseObject(JSONObject.toJSONString(data.getJSONObject("data")), CurrentUser.class);
        // A blank user name is replaced by the user id.
        String userName = StringUtils.isBlank(user.getUserName()) ? user.getUserId() : user.getUserName();
        user.setUserName(userName);
        return user;
    }

    /**
     * Returns a map holding "expiration", which is null when the reply lacks it, and "user".
     */
    public static Map<String, Object> getPersonTokenInfo(HttpServletRequest request, String datacake_token) {
        BaseResponse resp = getHttpInfo(null, datacake_token);
        if (resp.getCode() != 0 && resp.getCode() != HttpStatus.OK.value()) {
            request.setAttribute("auth_exception", BaseResponseCodeEnum.NO_LOGIN);
            throw new AuthException(BaseResponseCodeEnum.NO_LOGIN);
        }
        Map<String, Object> map = new HashMap<>();
        JSONObject data = JSONObject.parseObject(resp.getData().toString());
        CurrentUser user = JSONObject.parseObject(data.getJSONObject("data").toString(), CurrentUser.class);
        map.put("expiration", data.getLong("expiration"));
        map.put("user", user);
        return map;
    }

    private static BaseResponse getHttpInfo(String authentication, String datacake_token) {
        Map<String, String> params = new HashMap<>(1);
        Map<String, String> headers = new HashMap<>(1);
        // requireNonNull throws NullPointerException when the DS domain is absent from the domain
        // cache.
        String domain = Objects.requireNonNull(DomainServiceImpl.DOMAIN_LIST.getIfPresent(DsTaskConstant.DS)).getServer_url();
        String identityUrl;
        // A non-empty datacake_token wins and is sent to "/tenant/aksk/userInfo". Otherwise the
        // Authentication value is sent to "/ds/expand/remote".
        if (StringUtils.isNotEmpty(datacake_token)) {
            identityUrl = domain + "/tenant/aksk/userInfo";
            headers.put("datacake_token", datacake_token);
        } else {
            identityUrl = domain + "/ds/expand/remote";
            headers.put("Authentication", authentication);
        }
        return HttpUtil.get(identityUrl, params, headers);
    }

    /**
     * Evicts the user cached under the previous token, then records the new one. User "u1" moving
     * from "t1" to "t2" drops the USE_MAP entry keyed "t1". Passing the same token again
     * invalidates that token's own entry.
     */
    public static void checkUserToken(CurrentUser currentUser, String token) {
        String old = CacheUtil.USE_TOKEN_MAP.getIfPresent(currentUser.getUserName());
        if (StringUtils.isNotEmpty(old)) {
            CacheUtil.USE_MAP.invalidate(old);
        }
        CacheUtil.USE_TOKEN_MAP.put(currentUser.getUserName(), token);
    }
}
