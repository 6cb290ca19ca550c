/*
 * Acts as a gateway: each request under /api-gateway loses that prefix, its first path segment
 * picks a Domain from DomainServiceImpl's cache, and RouteDelegateUtils forwards the request to
 * that domain. Before forwarding, a user-group rule may refuse tenant users. After forwarding,
 * successful ds_task login, MFA-check and profile replies store the user under its token in the
 * token table and in CacheUtil.USE_MAP, where AccessServiceImpl later reads it. The reply is then
 * rebuilt: downloads get no-cache headers, cloud-market GETs pass through as text, and the
 * licensed profile reply gains an expiration. All other bodies are reparsed as JSON.
 */
package com.talnero.dstask.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.bean.UserToken;
import com.talnero.dstask.constant.BaseResponseCodeEnum;
import com.talnero.dstask.constant.CommonConstant;
import com.talnero.dstask.exception.AuthException;
import com.talnero.dstask.exception.ServiceException;
import com.talnero.dstask.license.LicenseVerify;
import com.talnero.dstask.mapper.UserTokenMapper;
import com.talnero.dstask.repositry.mapper.CrudMapper;
import com.talnero.dstask.service.UserTokenService;
import com.talnero.dstask.service.impl.DomainServiceImpl;
import com.talnero.dstask.trace.holder.InfTraceContextHolder;
import com.talnero.dstask.utils.WebUtils;
import com.talnero.dstask.web.utils.CacheUtil;
import com.talnero.dstask.web.utils.RouteDelegateUtils;
import com.talnero.dstask.web.utils.UserUtil;
import com.talnero.dstask.web.vo.BaseResponse;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
public class DomainController {

    private final static Logger log = LoggerFactory.getLogger(DomainController.class);

    /**
     * Users of this configured tenant face the user-group check in catchAll; users of other
     * tenants never do.
     */
    @Value("${tenant.name}")
    private String tenantName;

    @Resource
    private UserTokenMapper userTokenMapper;

    @Autowired
    private UserTokenService userTokenService;

    @Autowired
    private LicenseVerify licenseVerify;

    private CrudMapper<UserToken> getBaseMapper() {
        return this.userTokenMapper;
    }

    @RequestMapping(value = "/api-gateway/**")
    public ResponseEntity<?> catchAll(HttpServletRequest request, HttpServletResponse response) {
        // For example, /api-gateway/ds_task/ds/expand/remote becomes /ds_task/ds/expand/remote,
        // the form every path test below compares against.
        String uri = request.getRequestURI().replace("/api-gateway", "");
        // An empty remainder ends with null, so no response body is written.
        if (StringUtils.isEmpty(uri)) {
            return null;
        }

        // Logout is answered here with success and the current status; it is not forwarded, and no
        // cache entry or token row is cleared.
        if (uri.equals("/logout")) {
            BaseResponse result = BaseResponse.success(BaseResponseCodeEnum.SUCCESS);
            return new ResponseEntity(result, HttpStatus.valueOf(response.getStatus()));
        }

        // The domain segment and stripped path go into the trace context before the domain is
        // validated, so they are set even for rejected requests.
        String domainStr = getDomain(uri);
        InfTraceContextHolder.get().setDomain(domainStr);
        InfTraceContextHolder.get().setRequestPath(uri);
        Domain domain = domainStr == null ? null : DomainServiceImpl.DOMAIN_LIST.getIfPresent(domainStr);
        // A missing segment, or a name not yet in the cache, gives 400 without forwarding.
        if (domain == null) {
            return new ResponseEntity(HttpStatus.BAD_REQUEST);
        }
        // The check applies only when no ignored method, content or homepage path matches and a
        // user is logged in. Such a user of the configured tenant, other than admin, with no user
        // groups gets NO_USERGROUP.
        boolean match = WebUtils.requestAnyIsMatch(request,CommonConstant.IGNORE_METHOD,CommonConstant.IGNORE_CONTENT);
        CurrentUser currentUser = (CurrentUser) request.getAttribute("current_login_user");
        if (!match && !WebUtils.pathIsMatch(request, CommonConstant.IGNORE_HOMEPAGE) &&
                currentUser != null && currentUser.getTenantName().equals(tenantName) && !currentUser.getUserName().equals("admin") && currentUser.getUserGroup().size() == 0) {
            throw new ServiceException(BaseResponseCodeEnum.NO_USERGROUP);

        }
        // The user caching below inspects the target's raw reply, status included.
        ResponseEntity<byte[]> responseEntity = RouteDelegateUtils.redirect(request, domain);

        specialInterfaceHandling(uri, request, responseEntity);

        // A non-empty Content-Disposition marks a download, which is always answered with 200. The
        // bytes keep the target's content type and disposition, caching is switched off, and the
        // disposition header is exposed to browser scripts.
        if (StringUtils.isNotEmpty(responseEntity.getHeaders().getContentDisposition().toString())) {

            byte[] body = responseEntity.getBody();
            return ResponseEntity.ok()
                    .header(HttpHeaders.CONTENT_DISPOSITION, responseEntity.getHeaders().getContentDisposition().toString())
                    .header(HttpHeaders.CACHE_CONTROL, "no-cache,no-store,must-revalidate")
                    .header(HttpHeaders.PRAGMA, "no-cache")
                    .header(HttpHeaders.EXPIRES, "0")
                    .header(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, HttpHeaders.CONTENT_DISPOSITION)
                    .contentType(MediaType.parseMediaType(responseEntity.getHeaders().getContentType().toString()))
                    .contentLength(body.length)
                    .body(body);
        } else {

            // headers stays null except for cloud-market GETs, so other replies keep only the
            // target's status, not its headers.
            MultiValueMap<String, String> headers = null;
            Object result = null;
            byte[] resultBody = responseEntity.getBody();
            // A reply without a body is returned unchanged.
            if (resultBody == null) {
                return responseEntity;
            }
            // Decoded with the platform default charset.
            String body = new String(responseEntity.getBody());
            // cloud-market GETs keep the target's headers and return the text without JSON
            // parsing.
            if (domain.getDomain().equalsIgnoreCase("cloud-market") && request.getMethod().equals(HttpMethod.GET.toString())) {
                headers = responseEntity.getHeaders();
                result = body;
            } else if (CommonConstant.IS_LICENSE && uri.equals("/ds_task/ds/expand/remote")) {

                // With licensing on, a successful profile reply gets data.expiration from the
                // license check. If success is false or missing, result stays null and no body is
                // sent.
                JSONObject data = JSON.parseObject(body);
                Boolean success = data.getBoolean("success");
                if(success != null && success){

                    Integer expiration = licenseVerify.getExpiration();
                    data.getJSONObject("data").put("expiration",expiration);
                    result = data;
                }
            } else {
                // Every other reply must be a JSON object; DisableSpecialKeyDetect stops fastjson
                // from giving keys such as $ref or @type special meaning.
                result = JSON.parseObject(body, Feature.DisableSpecialKeyDetect);
            }
            return new ResponseEntity<>(result, headers, responseEntity.getStatusCode());

        }
    }

    /**
     * Returns the first non-empty piece between slashes, for example ds_task for /ds_task/x; a
     * path made only of slashes gives null.
     */
    private String getDomain(String uri) {
        for (String str : uri.split("/")) {
            if (StringUtils.isNotEmpty(str)) {
                return str;
            }
        }
        return null;
    }

    private void specialInterfaceHandling(String uri, HttpServletRequest request, ResponseEntity<byte[]> responseEntity) {
        // Only these three ds_task paths, and only with a 200 reply, touch the user caches.
        if ((uri.equals("/ds_task/accessuser/checkMFACode") || uri.equals("/ds_task/ds/expand/remote") || uri.equals("/ds_task/accessuser/login"))
                && responseEntity.getStatusCodeValue() == HttpStatus.OK.value()) {
            cacheUserToken(uri, request, responseEntity);
        }
    }

    private void cacheUserToken(String uri, HttpServletRequest request, ResponseEntity<byte[]> responseEntity) {

        // Profile replies carry success and data; login and MFA replies carry code and data.
        JSONObject remoteResult = JSON.parseObject(new String(responseEntity.getBody()));

        String token = null;
        CurrentUser currentUser = null;
        if (uri.equals("/ds_task/ds/expand/remote")) {
            // 从header获取token
            token = request.getHeader("Authentication");

            Boolean success = remoteResult.getBoolean("success");
            // A rejected profile call drops the caller's token from the memory cache and the table
            // before failing, so that token stops resolving anywhere.
            if(success == null || !success){

                if(token != null){
                    CacheUtil.USE_MAP.invalidate(token);
                    userTokenService.delete(token);
                }

                log.error("failed to /ds/expand/remote: " + remoteResult);
                throw new ServiceException(remoteResult.getString("message"),BaseResponseCodeEnum.INVALID_USER.getMessage(),remoteResult.getString("data"));
            }
            // The profile data is the user itself, so no further remote call is made.
            currentUser = JSONObject.parseObject(remoteResult.getJSONObject("data").toString(),CurrentUser.class);
        } else if (uri.equals("/ds_task/accessuser/login")) {
            // 从返回结果获取登录用户token
            if(!remoteResult.getInteger("code").equals(0)){
                // A nonzero code fails with the target's codeStr and message.
                log.error("failed to login: " + remoteResult);
                throw new ServiceException(remoteResult.getString("codeStr"),remoteResult.getString("message"),null);
            }
            JSONObject data = remoteResult.getJSONObject("data");
            // The user is fetched only for a non-empty token with isMFA explicitly false. When MFA
            // is required or isMFA is missing, nothing is cached until the MFA check succeeds.
            Boolean isMFA = data.getBoolean("isMFA");
            token = data.getString("token");
            if (StringUtils.isNotEmpty(token) && (isMFA != null && !isMFA)) {
                currentUser = UserUtil.getRemoteUser(request, token);
            }
        } else {
            // 多因子认证
            if(!remoteResult.getInteger("code").equals(0)){
                // Any nonzero code becomes INVALID_MFA, dropping the target's own message.
                log.error("failed to check MFA: " + remoteResult);
                throw new ServiceException(BaseResponseCodeEnum.INVALID_MFA);
            }
            token = remoteResult.getJSONObject("data").getString("token");
            currentUser = UserUtil.getRemoteUser(request, token);
        }

        // Nothing is stored unless both a token and a user were obtained; for example, an
        // MFA-pending login stores nothing.
        if (StringUtils.isNotEmpty(token) && currentUser != null) {
            // Only the plain login path runs the extra token check on the fetched user.
            if (uri.equals("/ds_task/accessuser/login")) {
                // 检查用户token
                UserUtil.checkUserToken(currentUser, token);
            }

            // A profile call only refreshes users already cached under this token; an uncached
            // token fails with NO_LOGIN even though the target accepted it.
            if (uri.equals("/ds_task/ds/expand/remote")) {
                CurrentUser cachedUser = CacheUtil.USE_MAP.getIfPresent(token);
                if (cachedUser == null || StringUtils.isEmpty(cachedUser.toString())) {
                    throw new AuthException(BaseResponseCodeEnum.NO_LOGIN);
                }
            }

            // The row keyed by user name takes the newest token before USE_MAP does; the user's
            // older tokens stay in USE_MAP.
            userTokenService.insertOrUpdateUser(currentUser, token);

            // 将用户信息保存到缓存
            CacheUtil.USE_MAP.put(token, currentUser);
        }

    }
}
