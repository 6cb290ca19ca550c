/*
 * Intercepts every controller response body just before it is written, adds a private-network CORS
 * header, and writes an operation log entry for the request. Because supports returns true,
 * beforeBodyWrite runs for each response, and it skips logging when an earlier authentication step
 * has set the "auth_exception" request attribute. recordResponseLog reads the logged-in user
 * stored on the request and pulls the code, message, data and app trace id from whichever of three
 * response shapes it finds. It adds the parameters, domain, trace id and start time held in
 * InfTraceContextHolder for the current request. The body itself is always returned unchanged.
 */
package com.talnero.dstask.web.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.OperateLog;
import com.talnero.dstask.constant.CommonConstant;
import com.talnero.dstask.service.OperateLogService;
import com.talnero.dstask.trace.holder.InfTraceContextHolder;
import com.talnero.dstask.utils.WebUtils;
import com.talnero.dstask.web.vo.BaseResponse;

import java.util.Date;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.lang.NonNull;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 请求日志切面:获取返回数据
 */
@ControllerAdvice
@Order(-1)
public class HttpResponseTraceAdvice implements ResponseBodyAdvice<Object> {

    private static final Logger log = LoggerFactory.getLogger(HttpResponseTraceAdvice.class);

    /**
     * Persists each OperateLog built by recordResponseLog.
     */
    @Autowired
    private OperateLogService operateLogService;

    /**
     * Returning true applies this advice to every handler method and every message converter,
     * whatever the return type.
     */
    @Override
    public boolean supports(@NonNull MethodParameter methodParameter, @NonNull Class aClass) {
        return true;
    }

    /**
     * Request and response are cast to their servlet forms, so this advice works only in a servlet
     * container.
     */
    @Override
    public Object beforeBodyWrite(Object object,
                                  @NonNull MethodParameter returnType,
                                  @NonNull MediaType selectedContentType,
                                  @NonNull Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  @NonNull ServerHttpRequest request,
                                  @NonNull ServerHttpResponse response) {

        //响应日志
        ServletServerHttpResponse serverResponse = (ServletServerHttpResponse) response;
        serverResponse.getServletResponse().setHeader("Access-Control-Allow-Private-Network", String.valueOf(true));
        ServletServerHttpRequest serverRequest = (ServletServerHttpRequest) request;
        HttpServletRequest req = serverRequest.getServletRequest();
        // UserUtil sets this attribute just before throwing AuthException, so failed logins never
        // produce an operation log entry.
        if (req.getAttribute("auth_exception") == null) {
            recordResponseLog(req, object);
        }

        return object;
    }

    private void recordResponseLog(HttpServletRequest request, Object responseObject) {
        // The gateway prefix is removed only for the path checks below, so
        // "/api-gateway/ds_task/list" becomes "/ds_task/list". The saved entry still uses the raw
        // request URI.
        String uri = request.getRequestURI().replace("/api-gateway", "");
        // 判断是否需要保存日志
        boolean ignore = WebUtils.methodIsMatch(request, CommonConstant.IGNORE_METHOD) ||
                WebUtils.contentIsMatch(request, CommonConstant.IGNORE_CONTENT) ||
                WebUtils.pathIsMatch(request, CommonConstant.OIDC_INTERCEPT_PATHS) ||
                WebUtils.headerIsMatch(request, CommonConstant.OIDC_HEADERS);

        // Requests without a user stored under this attribute are not logged at all.
        CurrentUser currentUser = (CurrentUser) request.getAttribute("current_login_user");
        if (!ignore && currentUser != null) {
            // These defaults, code 0 and empty message and data, are kept when the body is none of
            // the three shapes handled below, for example a plain String.
            Integer resultCode = NumberUtils.INTEGER_ZERO; //返回结果代码
            String resultMsg = ""; //返回结果描述
            Object data = null;
            String appTraceId = "";
            if (responseObject instanceof BaseResponse) {
                BaseResponse<?> baseResponse = (BaseResponse) responseObject;
                resultCode = baseResponse.getCode();
                resultMsg = baseResponse.getMessage();
                data = baseResponse.getData();
            } else if (responseObject instanceof JSONObject) {
                // For JSON bodies the message key depends on the service: "message" under
                // /metadata, /ds_task and /qe, and "msg" for every other path.
                appTraceId = ((JSONObject) responseObject).getString("traceId");
                resultCode = ((JSONObject) responseObject).getInteger("code");
                if (uri.startsWith("/metadata") || uri.startsWith("/ds_task") || uri.startsWith("/qe")) {
                    resultMsg = ((JSONObject) responseObject).getString("message");
                } else {
                    resultMsg = ((JSONObject) responseObject).getString("msg");
                }
                // A body without a "code" key is recorded as code 0.
                if (resultCode == null) {
                    resultCode = 0;
                }
                data = ((JSONObject) responseObject).getString("data");
            } else if (responseObject instanceof LinkedHashMap) {
                // The map shape reads "status", "message" and "error". The casts throw
                // ClassCastException if those values are not an Integer and Strings.
                appTraceId = (String) ((LinkedHashMap) responseObject).get("traceId");
                resultCode = (Integer) ((LinkedHashMap) responseObject).get("status");
                resultMsg = (String) ((LinkedHashMap) responseObject).get("message");
                data = ((LinkedHashMap) responseObject).get("error");
            }
            // getString and map lookups return null for a missing traceId, so it is set to an
            // empty string before saving.
            if (appTraceId == null) {
                appTraceId = "";
            }
            String userName = "";
            String tenantInfo = "";
            if (currentUser != null) {
                userName = currentUser.getUserName();
                // The whole user object is serialized to JSON as the tenant information.
                tenantInfo = JSONObject.toJSONString(currentUser);
            }
            // metrics 与 get 结尾的请求不记录日志
            if (uri.equals("/metrics") ||  uri.endsWith("get")) {
                return;
            }
            String processedData = data == null ? "" : JSONObject.toJSONString(data);
            String newParam = JSON.toJSONString(InfTraceContextHolder.get().getParamInfo());
            // GET entries cut both data and parameters to 1000 characters. Other methods cut only
            // the data, to 60000 characters, and keep the parameters whole.
            if (request.getMethod().equals("GET")) {
                processedData = processedData.length() > 1000 ? processedData.substring(0, 1000) : processedData;
                newParam = newParam.length() > 1000 ? newParam.substring(0, 1000) : newParam;
            } else {
                processedData = processedData.length() > 60000 ? processedData.substring(0, 60000) : processedData;
            }
            // Cost time is this instant minus the start time stored in the trace context. A start
            // of 1000 ms and a response at 1250 ms gives 250.
            Date responseTime = new Date();
            operateLogService.save(new OperateLog().setUserName(userName)
                    .setTenantInfo(tenantInfo)
                    .setSource(InfTraceContextHolder.get().getDomain())
                    .setAppTraceId(appTraceId)
                    .setTraceId(InfTraceContextHolder.get().getTraceId())
                    .setType(request.getMethod())
                    .setUri(request.getRequestURI())
                    .setParams(newParam)
                    .setResultCode(String.valueOf(resultCode))
                    .setResultMessage(resultMsg)
                    .setResultData(processedData)
                    .setCostTime(responseTime.getTime() - InfTraceContextHolder.get().getStartTime().getTime())
                    .setRequestTime(InfTraceContextHolder.get().getStartTime())
                    .setResponseTime(responseTime));
        }
    }
}
