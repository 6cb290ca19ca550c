/*
 * Implements the access service on top of the WhiteList base service. Login sends the credentials
 * as JSON to the server URL of the DS domain held in DomainServiceImpl's cache and returns the
 * token from the reply, so it needs the scheduled domain load to have run first. Whitelist reads
 * go straight to the table. User info comes only from CacheUtil.USE_MAP, which DomainController
 * fills after successful gateway logins and profile calls.
 */
package com.talnero.dstask.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.bean.WhiteList;
import com.talnero.dstask.constant.BaseResponseCodeEnum;
import com.talnero.dstask.constant.DsTaskConstant;
import com.talnero.dstask.exception.AuthException;
import com.talnero.dstask.exception.ServiceException;
import com.talnero.dstask.mapper.WhiteListMapper;
import com.talnero.dstask.repositry.mapper.CrudMapper;
import com.talnero.dstask.service.AccessService;
import com.talnero.dstask.trace.holder.InfTraceContextHolder;
import com.talnero.dstask.utils.HttpUtil;
import com.talnero.dstask.web.utils.CacheUtil;
import com.talnero.dstask.web.vo.BaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * @Description: 白名单接口实现类
 */
@Service
public class AccessServiceImpl extends AbstractBaseServiceImpl<WhiteList> implements AccessService {


    private static final Logger log = LoggerFactory.getLogger(AccessServiceImpl.class);
    @Resource
    private WhiteListMapper whiteListMapper;

    /**
     * Lets the base class run its generic CRUD methods against the whitelist table.
     */
    public CrudMapper<WhiteList> getBaseMapper() {
        return this.whiteListMapper;
    }

    @Override
    public String login(String tenantName, String password, String email) {
        // Sized for the three fields sent as the JSON body.
        Map<String, Object> params = new HashMap<>(3);
        params.put("email", email);
        params.put("password", password);
        params.put("tenantName", tenantName);
        String json = JSONObject.toJSONString(params);
        // The environment comes from the request's trace context: "test" posts to
        // /accessuser/login, and any other value posts to /accessuser/checkMFACode.
        String env = InfTraceContextHolder.get().getEnv();
        String uri = "/accessuser/checkMFACode";
        if (env.equals("test")) {
            uri = "/accessuser/login";
        }
        // The DS domain must already be in DOMAIN_LIST; its server_url is joined with the chosen
        // path.
        BaseResponse response = HttpUtil.postWithJson(DomainServiceImpl.DOMAIN_LIST.getIfPresent(DsTaskConstant.DS).getServer_url() + uri, json);
        // Only code 200 counts as success; anything else is logged without the password and raised
        // as NO_LOGIN carrying the remote message.
        if (response.getCode() != HttpStatus.OK.value()) {
            log.error(String.format("failed to login, domain=%s, tenantName=%s, email=%s, result=%s", DomainServiceImpl.DOMAIN_LIST.getIfPresent(DsTaskConstant.DS).getServer_url(), tenantName, email, response.getMessage()));
            throw new ServiceException(BaseResponseCodeEnum.NO_LOGIN, response.getMessage());
        }
        // The reply data must be a JSON object; its token field is returned, or null if that field
        // is absent.
        JSONObject result = (JSONObject) response.getData();
        return result.getString("token");
    }

    @Override
    public List<String> queryWhitelist() {
        return whiteListMapper.selectUrls();
    }

    @Override
    public CurrentUser queryUserInfo(String authentication) throws Exception {
        // Makes no database or remote call: a token not present in the cache fails with NO_LOGIN.
        CurrentUser user = CacheUtil.USE_MAP.getIfPresent(authentication);
        if (user == null) {
            log.error("failed to get user information due to invalid authentication");
            throw new AuthException(BaseResponseCodeEnum.NO_LOGIN);
        }
        return user;
    }

}
