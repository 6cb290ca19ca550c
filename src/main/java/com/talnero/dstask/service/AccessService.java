/*
 * Declares login, whitelist lookup and lookup of the current user by authentication value, on top
 * of the generic service for WhiteList entities.
 */
package com.talnero.dstask.service;

import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.WhiteList;

import java.util.List;

public interface AccessService extends BaseService<WhiteList> {

    String login(String tenantName, String password, String email);

    List<String> queryWhitelist();

    CurrentUser queryUserInfo(String authentication) throws Exception;
}
