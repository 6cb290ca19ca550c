/*
 * Runs logins and user lookups against the running gateway, both through its own /accessuser
 * endpoints and through the /api-gateway/ds_task proxy. The tests check the tokens answered, the
 * user_token rows and the CacheUtil.USE_MAP entries a login leaves, and that a user's second login
 * replaces the first token. Unknown or replaced tokens must end in 401, and a kept token the
 * backend refuses must end in INVALID_USER.
 */
package com.talnero.dstask;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.UserToken;
import com.talnero.dstask.constant.BaseResponseCodeEnum;
import com.talnero.dstask.mapper.UserTokenMapper;
import com.talnero.dstask.service.AccessService;
import com.talnero.dstask.trace.holder.InfTraceContextHolder;
import com.talnero.dstask.web.utils.CacheUtil;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Logins and user info, through the gateway's own endpoints and through the proxy.
 */
class AccessTest extends GatewayTestBase {

    @Autowired
    AccessService accessService;

    @Autowired
    UserTokenMapper userTokenMapper;

    @Test
    void directLoginAnswersTheBackendTokenPerEnv() {
        // In the default environment the direct login answers a token starting with checkMFACode-.
        String token = json(directLogin("Admin#2026")).getString("data");
        assertThat(token).startsWith("checkMFACode-");
        // the password goes in the body, not in the URL
        assertThat(get("/accessuser/login?tenantName=talnero&password=Admin%232026&email=admin@talnero.com", null).getStatusCodeValue()).isEqualTo(405);

        // The test expects that setting env on this thread's context makes AccessService.login
        // answer a token starting with login- instead.
        InfTraceContextHolder.get().setEnv("test");
        assertThat(accessService.login("talnero", "Admin#2026", "admin@talnero.com")).startsWith("login-");

        // A wrong password comes back as HTTP 500, with the backend's message in the body.
        ResponseEntity<String> refused = directLogin("wrong");
        assertThat(refused.getStatusCodeValue()).isEqualTo(500);
        assertThat(json(refused).getString("message")).isEqualTo("邮箱、密码或租户错误");
    }

    /**
     * A LinkedMultiValueMap body makes TestRestTemplate send the fields as an
     * application/x-www-form-urlencoded form.
     */
    ResponseEntity<String> directLogin(String password) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("tenantName", "talnero");
        form.add("password", password);
        form.add("email", "admin@talnero.com");
        return rest.postForEntity("/accessuser/login", form, String.class);
    }

    @Test
    void proxiedLoginKeepsOneTokenPerUser() {
        String first = login("analyst@talnero.com", "Analyst#2026", "talnero");
        // A proxied login leaves a user_token row holding the user name and caches the
        // CurrentUser, groups included, under the token.
        UserToken row = userTokenMapper.selectToken(first);
        assertThat(row.getUserName()).isEqualTo("analyst");
        assertThat(CacheUtil.USE_MAP.getIfPresent(first).getUserGroup()).containsExactly("analysts");

        String second = login("analyst@talnero.com", "Analyst#2026", "talnero");
        // The second login reuses the same row with a new token, so the first token disappears
        // from the table and gets a 401.
        assertThat(userTokenMapper.selectToken(second).getId()).isEqualTo(row.getId());
        assertThat(userTokenMapper.selectToken(first)).isNull();
        assertThat(get("/ds/expand/remote", first).getStatusCodeValue()).isEqualTo(401);
    }

    @Test
    void userInfoAnswersTheCachedUser() {
        String token = login("guest@acme.com", "Guest#2026", "acme");
        assertThat(json(get("/ds/expand/remote", token)).getJSONObject("data").getString("tenantName")).isEqualTo("acme");

        ResponseEntity<String> unknown = get("/ds/expand/remote", "unknown-token");
        assertThat(unknown.getStatusCodeValue()).isEqualTo(401);
        assertThat(json(unknown).getString("message")).isEqualTo(BaseResponseCodeEnum.NO_LOGIN.getMessage());
    }

    @Test
    void proxiedUserInfoAddsExpirationAndDropsRefusedTokens() {
        String token = login("admin@talnero.com", "Admin#2026", "talnero");
        // Through the proxy the user info gains an expiration field with the licence days left,
        // which is 0 here.
        JSONObject data = json(get("/api-gateway/ds_task/ds/expand/remote", token)).getJSONObject("data");
        assertThat(data.getString("userName")).isEqualTo("admin");
        assertThat(data.getInteger("expiration")).isZero();

        // a token kept in user_token that the backend no longer accepts
        String stale = "stale-" + UUID.randomUUID();
        CurrentUser user = CacheUtil.USE_MAP.getIfPresent(token);
        // The stale row copies a real user's info, so only the backend's refusal can make the
        // gateway drop it.
        userTokenMapper.insertSelective(new UserToken().setToken(stale).setUserName("stale").setUserInfo(JSONObject.toJSONString(user)));
        ResponseEntity<String> refused = get("/api-gateway/ds_task/ds/expand/remote", stale);
        assertThat(json(refused).getString("message")).isEqualTo(BaseResponseCodeEnum.INVALID_USER.getMessage());
        assertThat(userTokenMapper.selectToken(stale)).isNull();
        assertThat(CacheUtil.USE_MAP.getIfPresent(stale)).isNull();
    }

    @Test
    void refusedProxiedLoginsEndInErrors() {
        // Both calls carry the same wrong credentials; the login must keep the backend's message,
        // and the MFA check must answer INVALID_MFA's message.
        ResponseEntity<String> login = call(HttpMethod.POST, "/api-gateway/ds_task/accessuser/login", "", null,
                credentials("admin@talnero.com", "wrong", "talnero"));
        assertThat(json(login).getString("message")).isEqualTo("邮箱、密码或租户错误");

        ResponseEntity<String> mfa = call(HttpMethod.POST, "/api-gateway/ds_task/accessuser/checkMFACode", "", null,
                credentials("admin@talnero.com", "wrong", "talnero"));
        assertThat(json(mfa).getString("message")).isEqualTo(BaseResponseCodeEnum.INVALID_MFA.getMessage());
    }
}
