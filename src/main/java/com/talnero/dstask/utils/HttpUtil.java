/*
 * Wraps one shared RestTemplate for GET calls and JSON POST calls and folds every outcome into a
 * BaseResponse, so callers branch on its code instead of catching exceptions. get builds the query
 * and headers, postWithJson sets the JSON content type, and both go through exchange, which parses
 * the body and lifts out the fields of a wrapped answer. Network and parse failures become code
 * 500 with the exception's message.
 */
package com.talnero.dstask.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.web.vo.BaseResponse;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.lang.NonNull;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Calls to the backend services. The answer's code is the HTTP status, or the non-zero code of a
 * {code, message, data} answer; its data is that answer's data, else the whole answer as JSON.
 */
public class HttpUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * Hands back 4xx and 5xx answers as they are instead of throwing.
     */
    public static final RestTemplate REST_TEMPLATE = new RestTemplate();

    static {
        // The template is shared, so RouteDelegateUtils also gets backend errors back as answers
        // and passes them through unchanged.
        REST_TEMPLATE.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(@NonNull ClientHttpResponse response) {
                return false;
            }
        });
    }

    public static BaseResponse get(String url, Map<String, String> params, Map<String, String> headers) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
        // toUriString encodes the values; an empty map adds no query, and both maps must be
        // non-null.
        params.forEach(builder::queryParam);
        HttpHeaders httpHeaders = new HttpHeaders();
        headers.forEach(httpHeaders::set);
        return exchange(builder.toUriString(), HttpMethod.GET, new HttpEntity<>(httpHeaders));
    }

    public static BaseResponse postWithJson(String url, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return exchange(url, HttpMethod.POST, new HttpEntity<>(json, headers));
    }

    private static BaseResponse exchange(String url, HttpMethod method, HttpEntity<?> entity) {
        try {
            ResponseEntity<String> answer = REST_TEMPLATE.exchange(url, method, entity, String.class);
            // JSON.parse answers a JSONObject, a JSONArray or a plain value; a body that is not
            // JSON throws and ends in the catch as code 500.
            BaseResponse<Object> response = new BaseResponse<>(answer.getStatusCodeValue(), null, JSON.parse(answer.getBody()));
            if (response.getData() instanceof JSONObject && ((JSONObject) response.getData()).containsKey("code")) {
                JSONObject body = (JSONObject) response.getData();
                // For example, a 200 answer of {code: 1002, message: m, data: d} becomes code 1002
                // with message m and data d, while code 0 keeps 200 as the code.
                if (body.getIntValue("code") != 0) {
                    response.setCode(body.getIntValue("code"));
                }
                response.setMessage(body.getString("message"));
                response.setData(body.get("data"));
            }
            return response;
        } catch (Exception e) {
            log.error(String.format("failed to call %s %s", method, url), e);
            return new BaseResponse<>(500, e.getMessage(), null);
        }
    }
}
