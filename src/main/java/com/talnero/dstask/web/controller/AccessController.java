/*
 * Exposes root-level HTTP endpoints that hand their work to the access service. They cover login
 * with form parameters (returning the token), the ds_task whitelist URLs, and the cached user for
 * the Authentication header. Each result is wrapped with BaseResponse.success, and service
 * exceptions are not caught here.
 */
package com.talnero.dstask.web.controller;

import com.talnero.dstask.bean.WhiteList;
import com.talnero.dstask.service.AccessService;
import com.talnero.dstask.service.BaseService;
import com.talnero.dstask.web.vo.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 用户请求
 */
@Api(tags = "用户请求")
@RestController
@RequestMapping("/")
public class AccessController extends BaseBusinessController<WhiteList> {

    @Autowired(required = true)
    private AccessService accessService;

    @Override
    public BaseService<WhiteList> getBaseService() {
        return this.accessService;
    }

    @ApiOperation(value = "登录")
    @PostMapping("/accessuser/login")
    public BaseResponse login(@RequestParam("tenantName") String tenantName,
                              @RequestParam("password") String password,
                              @RequestParam("email") String email) {
        return BaseResponse.success(accessService.login(tenantName, password, email));
    }

    @ApiOperation(value = "白名单")
    @GetMapping("/whitelist")
    public BaseResponse queryWhitelist() {
        return BaseResponse.success(accessService.queryWhitelist());
    }

    @ApiOperation(value = "用户个人信息")
    @GetMapping(value = "/ds/expand/remote")
    public BaseResponse queryUserInfo(HttpServletRequest request) throws Exception {
        // The raw header value is used as the cache key; no scheme prefix is stripped.
        String authentication = request.getHeader("Authentication");
        return BaseResponse.success(accessService.queryUserInfo(authentication));
    }
}
