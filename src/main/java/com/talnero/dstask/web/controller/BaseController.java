/*
 * Gives subclass controllers the user stored on the current request, and fails with NO_LOGIN when
 * none was set earlier in the request.
 */
package com.talnero.dstask.web.controller;

import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.constant.BaseResponseCodeEnum;
import com.talnero.dstask.exception.AuthException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

public abstract class BaseController {

  /**
   * Spring injects a proxy that resolves to the calling thread's request, so the shared controller
   * instance reads each caller's own request.
   */
  @Resource
  private HttpServletRequest request;

  /**
   * @Description: 获取当前操作用户
   */
  public CurrentUser getCurrentUser() {
    CurrentUser currentUser = (CurrentUser) request.getAttribute("current_login_user");
    if (currentUser == null) {
      throw new AuthException(BaseResponseCodeEnum.NO_LOGIN);
    }
    return currentUser;
  }
}
