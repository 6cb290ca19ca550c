/*
 * Checks what the backend receives and what comes back: the path after the domain, the query as
 * encoded, custom headers, each method that carries a body, backend statuses and headers, and
 * domain prefixes. It also covers a file download, a backend that does not answer the JSON
 * wrapper, an unknown domain, and logout.
 */
package com.talnero.dstask;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.constant.DsTaskConstant;
import com.talnero.dstask.service.impl.DomainServiceImpl;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * /api-gateway/<domain>/... forwarded to the backend stand-in, which answers with what it was sent.
 */
class ProxyTest extends GatewayTestBase {

    @Test
    void everyMethodReachesTheBackendAsSent() {
        // The %20 survives end to end, because call sends the URI as given and the proxy copies
        // the query string unchanged.
        ResponseEntity<String> get = call(HttpMethod.GET, "/api-gateway/ds_task/task/list?page=2&name=a%20b", "X-Trace", "t-1", null);
        JSONObject echo = json(get).getJSONObject("data");
        assertThat(echo.getString("path")).isEqualTo("/task/list");
        assertThat(echo.getString("query")).isEqualTo("page=2&name=a%20b");
        assertThat(echo.getJSONObject("headers").getString("x-trace")).isEqualTo("t-1");

        for (HttpMethod method : new HttpMethod[] {HttpMethod.POST, HttpMethod.PUT, HttpMethod.DELETE}) {
            echo = json(call(method, "/api-gateway/ds_task/task/7", "", null, "{\"name\":\"任务\"}")).getJSONObject("data");
            assertThat(echo.getString("method")).isEqualTo(method.name());
            assertThat(echo.getJSONObject("body").getString("name")).isEqualTo("任务");
        }

        // The backend answers with the status the query asks for; the gateway passes the 404
        // through, and the body's code is 404 as well.
        ResponseEntity<String> missing = get("/api-gateway/ds_task/task/9?status=404", null);
        assertThat(missing.getStatusCodeValue()).isEqualTo(404);
        assertThat(json(missing).getInteger("code")).isEqualTo(404);

        Domain task = DomainServiceImpl.DOMAIN_LIST.getIfPresent(DsTaskConstant.DS);
        // A domain put straight into the routing cache: /api-gateway/prefixed/task goes to
        // server_url + /v1 + /task, and the entry is removed again afterwards.
        DomainServiceImpl.DOMAIN_LIST.put("prefixed", new Domain().setDomain("prefixed").setServer_url(task.getServer_url()).setPrefix("/v1"));
        assertThat(json(get("/api-gateway/prefixed/task", null)).getJSONObject("data").getString("path")).isEqualTo("/v1/task");
        DomainServiceImpl.DOMAIN_LIST.invalidate("prefixed");
    }

    @Test
    void answerShapes() {
        ResponseEntity<String> file = get("/api-gateway/ds_task/export?file=tasks.csv", null);
        // Answers that are not JSON keep their headers and bytes, such as a CSV file name here and
        // the cloud-market backend's own Server header.
        assertThat(file.getHeaders().getContentDisposition().getFilename()).isEqualTo("tasks.csv");
        assertThat(file.getHeaders().getContentType().toString()).isEqualTo("text/csv");
        assertThat(file.getBody()).isEqualTo("GET,/export,file=tasks.csv\n");

        ResponseEntity<String> market = get("/api-gateway/cloud-market/items?q=1", null);
        assertThat(market.getHeaders().getFirst(HttpHeaders.SERVER)).startsWith("BaseHTTP");
        assertThat(market.getBody()).contains("\"path\": \"/items\"");

        // An unknown domain ends in 400, while logout is answered with code 0.
        assertThat(get("/api-gateway/nowhere/items", null).getStatusCodeValue()).isEqualTo(400);
        assertThat(json(call(HttpMethod.POST, "/api-gateway/logout", "", null, null)).getInteger("code")).isZero();
    }
}
