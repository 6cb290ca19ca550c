package com.talnero.dstask.web.utils;

import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.utils.HttpUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;

/**
 * Forwards a request under /api-gateway/&lt;domain&gt; to the domain's backend.
 */
public class RouteDelegateUtils {

    /**
     * Sends the same method, query, headers and body to server_url + prefix + the path after
     * /api-gateway/&lt;domain&gt;, and hands back the backend's status, headers and body as they are.
     */
    public static ResponseEntity<byte[]> redirect(HttpServletRequest request, Domain domain) {
        // The URI must start with /api-gateway/<domain>. For example, /api-gateway/ds_task/task/7
        // gives /task/7, and a domain with prefix /v1 sends /v1/task/7.
        String path = request.getRequestURI().substring(("/api-gateway/" + domain.getDomain()).length());
        // The raw query is passed on still encoded, so a%20b arrives as sent.
        String query = request.getQueryString() == null ? "" : "?" + request.getQueryString();
        // URI.create takes the string as it is, with no second encoding. An illegal character
        // throws IllegalArgumentException.
        URI uri = URI.create(domain.getServer_url() + domain.getPrefix() + path + query);
        HttpHeaders headers = new HttpHeaders();
        // Every value of a repeated header is kept.
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.addAll(name, Collections.list(request.getHeaders(name)));
        }
        try {
            byte[] body = StreamUtils.copyToByteArray(request.getInputStream());
            // An empty body is sent as none, so a GET carries no body.
            HttpEntity<byte[]> entity = new HttpEntity<>(body.length == 0 ? null : body, headers);
            return HttpUtil.REST_TEMPLATE.exchange(uri, HttpMethod.valueOf(request.getMethod()), entity, byte[].class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
