package com.talnero.dstask.bean;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;

/**
 * The user that the backend task service answers for a token.
 */
@Data
@ApiModel("当前登录用户")
public class CurrentUser {

    @ApiModelProperty("用户id")
    private String userId;

    @ApiModelProperty("用户名")
    private String userName;

    @ApiModelProperty("租户id")
    private Integer tenantId;

    @ApiModelProperty("租户名")
    private String tenantName;

    /**
     * The user's groups. A user with none may still call the IGNORE_HOMEPAGE paths of
     * CommonConstant.
     */
    @ApiModelProperty("用户组")
    private List<String> userGroup;
}
