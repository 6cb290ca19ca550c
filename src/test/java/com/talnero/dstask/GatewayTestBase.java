/*
 * Shared base of the integration tests: it starts the whole application on a random port, and
 * @AutoConfigureMetrics keeps metrics export on for the /metrics checks. Before each test it waits
 * for the routing table, so that proxied calls find ds_task. Its helpers send requests exactly as
 * written and read the answers as JSON.
 */
package com.talnero.dstask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.constant.DsTaskConstant;
import com.talnero.dstask.service.impl.DomainServiceImpl;

import java.net.URI;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.actuate.metrics.AutoConfigureMetrics;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * The gateway as it starts, on the MariaDB and the backend stand-in that stubs/services.sh starts.
 */
@AutoConfigureMetrics
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class GatewayTestBase {

    @Autowired
    TestRestTemplate rest;

    /**
     * The routing table is loaded 2 s after start.
     */
    @BeforeEach
    void waitForRoutingTable() throws InterruptedException {
        // At most 100 waits of 100 ms each, about 10 s; a table loaded 2 s after start costs about
        // 20 waits, and after the limit the test runs anyway.
        for (int i = 0; i < 100 && DomainServiceImpl.DOMAIN_LIST.getIfPresent(DsTaskConstant.DS) == null; i++) {
            Thread.sleep(100);
        }
    }

    ResponseEntity<String> call(HttpMethod method, String path, String header, String token, String json) {
        HttpHeaders headers = new HttpHeaders();
        // A null token sends no auth header; every caller that passes an empty header name also
        // passes a null token.
        if (token != null) {
            headers.set(header, token);
        }
        // Only a body gets the JSON content type, so GETs go out without one.
        if (json != null) {
            headers.setContentType(MediaType.APPLICATION_JSON);
        }
        // as sent: a path given as a template would be encoded once more
        return rest.exchange(URI.create(rest.getRootUri() + path), method, new HttpEntity<>(json, headers), String.class);
    }

    /**
     * Sends the token in the Authentication header, the one the request filter reads.
     */
    ResponseEntity<String> get(String path, String token) {
        return call(HttpMethod.GET, path, "Authentication", token, null);
    }

    static JSONObject json(ResponseEntity<String> response) {
        return JSON.parseObject(response.getBody());
    }

    static String credentials(String email, String password, String tenantName) {
        // Plain formatting with no escaping, so the values must not contain quotes or backslashes.
        return String.format("{\"email\":\"%s\",\"password\":\"%s\",\"tenantName\":\"%s\"}", email, password, tenantName);
    }

    /**
     * Logs a user of stubs/users.json in through the proxy and answers the token.
     */
    String login(String email, String password, String tenantName) {
        ResponseEntity<String> response = call(HttpMethod.POST, "/api-gateway/ds_task/accessuser/login", "", null,
                credentials(email, password, tenantName));
        // A refused login has no data object, so it fails here with a NullPointerException.
        return json(response).getJSONObject("data").getString("token");
    }
}
