/*
 * Checks how the request filter resolves the current user, refuses users with no user group, and
 * records answers in the operate log. Users come from logins, from token rows inserted directly,
 * or from personal tokens. Each test gives its rows and paths random UUID names and removes its
 * rows in finally blocks, so that lookups by token or uri only ever see its own data.
 */
package com.talnero.dstask;

import static org.assertj.core.api.Assertions.assertThat;

import com.talnero.dstask.bean.OperateLog;
import com.talnero.dstask.bean.UserToken;
import com.talnero.dstask.constant.BaseResponseCodeEnum;
import com.talnero.dstask.mapper.OperateLogMapper;
import com.talnero.dstask.mapper.UserTokenMapper;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * The request filter's current user, the user-group rule that rests on it, and the operate log.
 */
class RequestFilterTest extends GatewayTestBase {

    /**
     * Header name under which a personal token is sent, in place of the Authentication name used
     * by the other calls.
     */
    static final String PERSON_TOKEN = "datacake_token";

    @Autowired
    UserTokenMapper userTokenMapper;

    @Autowired
    OperateLogMapper operateLogMapper;

    /**
     * Refusals are told apart by the message field of the JSON body, compared with the response
     * code enum's message, rather than by HTTP status.
     */
    String message(ResponseEntity<String> response) {
        return json(response).getString("message");
    }

    @Test
    void ownTenantUsersWithoutGroupAreRefusedOffTheHomepage() {
        String noGroup = login("nogroup@talnero.com", "Nogroup#2026", "talnero");
        // The no-group user is refused on the task list, while the expand/remote path and an
        // OPTIONS preflight still answer 200, so those requests are exempt from the group rule.
        assertThat(message(get("/api-gateway/ds_task/task/list", noGroup))).isEqualTo(BaseResponseCodeEnum.NO_USERGROUP.getMessage());
        assertThat(get("/api-gateway/ds_task/ds/expand/remote", noGroup).getStatusCodeValue()).isEqualTo(200);
        assertThat(call(HttpMethod.OPTIONS, "/api-gateway/ds_task/task/list", "Authentication", noGroup, null).getStatusCodeValue()).isEqualTo(200);

        // Users with a group, and a user of another tenant, pass the same path.
        assertThat(get("/api-gateway/ds_task/task/list", login("admin@talnero.com", "Admin#2026", "talnero")).getStatusCodeValue()).isEqualTo(200);
        assertThat(get("/api-gateway/ds_task/task/list", login("analyst@talnero.com", "Analyst#2026", "talnero")).getStatusCodeValue()).isEqualTo(200);
        assertThat(get("/api-gateway/ds_task/task/list", login("guest@acme.com", "Guest#2026", "acme")).getStatusCodeValue()).isEqualTo(200);
    }

    @Test
    void currentUserComesFromTheTokenTableOrThePersonalToken() {
        String kept = "kept-" + UUID.randomUUID();
        // Writes a token row directly, with its user info as JSON, so the only way the filter can
        // know this user is from the table.
        userTokenMapper.insertSelective(new UserToken().setToken(kept).setUserName("nogroup")
                .setUserInfo("{\"userId\":\"2\",\"userName\":\"nogroup\",\"tenantName\":\"talnero\",\"userGroup\":[]}"));
        try {
            // This path has no /api-gateway prefix, and the userName it returns must match the one
            // stored in the inserted row.
            assertThat(json(get("/ds/expand/remote", kept)).getJSONObject("data").getString("userName")).isEqualTo("nogroup");
        } finally {
            userTokenMapper.delete(new UserToken().setToken(kept));
        }

        ResponseEntity<String> personal = call(HttpMethod.GET, "/api-gateway/ds_task/task/list", PERSON_TOKEN, "pt-nogroup-81c2", null);
        // NO_USERGROUP rather than NO_LOGIN shows that the personal token was resolved to a user.
        assertThat(message(personal)).isEqualTo(BaseResponseCodeEnum.NO_USERGROUP.getMessage());
        ResponseEntity<String> unknown = call(HttpMethod.GET, "/api-gateway/ds_task/task/list", PERSON_TOKEN, "pt-unknown", null);
        assertThat(message(unknown)).isEqualTo(BaseResponseCodeEnum.NO_LOGIN.getMessage());
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 seconds, because the log row can appear after the
     * response. It may still return an empty list, and the callers' get(0) then fails the test.
     */
    List<OperateLog> logsOf(String uri) throws InterruptedException {
        List<OperateLog> logs = operateLogMapper.select(new OperateLog().setUri(uri));
        for (int i = 0; i < 50 && logs.isEmpty(); i++) {
            Thread.sleep(100);
            logs = operateLogMapper.select(new OperateLog().setUri(uri));
        }
        return logs;
    }

    @Test
    void answersToKnownUsersAreLogged() throws InterruptedException {
        String token = login("analyst@talnero.com", "Analyst#2026", "talnero");
        String path = "/api-gateway/ds_task/log/" + UUID.randomUUID();
        // 1500 characters is past the 1000-character cap that the params and result data
        // assertions check.
        String text = StringUtils.repeat("x", 1500);

        ResponseEntity<String> answer = get(path + "?text=" + text, token);
        assertThat(answer.getHeaders().getFirst("Access-Control-Allow-Private-Network")).isEqualTo("true");
        OperateLog log = logsOf(path).get(0);
        assertThat(log.getUserName()).isEqualTo("analyst");
        // Each logged answer carries a 32-character trace id.
        assertThat(log.getTraceId()).hasSize(32);
        assertThat(log.getSource()).isEqualTo("ds_task");
        assertThat(log.getResultCode()).isEqualTo("0");
        assertThat(log.getResultMessage()).isEqualTo("status 200");
        // Params are stored as JSON of the query map, with each name mapped to an array of values,
        // and are cut to 1000 characters.
        assertThat(log.getParams()).hasSize(1000).startsWith("{\"text\":[\"xxx");
        assertThat(log.getResultData()).hasSize(1000);
        assertThat(log.getCostTime()).isNotNegative();

        String posted = path + "/post";
        call(HttpMethod.POST, posted, "Authentication", token, "{\"text\":\"" + text + "\"}");
        // Unlike the GET, the POST's result data keeps more than 1500 characters.
        assertThat(logsOf(posted).get(0).getResultData().length()).isGreaterThan(1500);

        String options = path + "/options";
        call(HttpMethod.OPTIONS, options, "Authentication", token, null);
        get(path + "/get", token);
        assertThat(get(path + "/anonymous", null).getStatusCodeValue()).isEqualTo(200);
        // A fixed wait is used here because the absence of a row cannot be polled for. The OPTIONS
        // call, the GET to /get and the anonymous call must all leave no log rows.
        Thread.sleep(500);
        assertThat(operateLogMapper.select(new OperateLog().setUri(options))).isEmpty();
        assertThat(operateLogMapper.select(new OperateLog().setUri(path + "/get"))).isEmpty();
        assertThat(operateLogMapper.select(new OperateLog().setUri(path + "/anonymous"))).isEmpty();
    }
}
