/*
 * Codes and messages that answers and exceptions carry; 0 is success, and the 401xx codes refine
 * 401 for invalid users and MFA codes.
 */
package com.talnero.dstask.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum BaseResponseCodeEnum {

    SUCCESS(0, "成功"),
    NO_LOGIN(401, "用户未登录或登录已失效"),
    NO_USERGROUP(403, "用户未分配用户组，请联系管理员"),
    INVALID_USER(40101, "用户已失效"),
    INVALID_MFA(40102, "多因子认证码错误");

    private final int code;

    private final String message;
}
