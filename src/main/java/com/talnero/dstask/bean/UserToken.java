/*
 * Row of the user_token table holding a tenant name and id, a user name, user info text and a
 * token string; Lombok supplies accessors, chained setters, a builder and equality that also
 * compares the inherited OperatorEntity fields.
 */
package com.talnero.dstask.bean;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Table(name = "user_token")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ApiModel("用户token信息")
public class UserToken extends OperatorEntity {

    @ApiModelProperty("租户名")
    @Column(name = "tenant_name")
    private String tenantName;

    /**
     * Boxed Integer, so the value stays null until it is set, for example on a builder that never
     * calls tenantId.
     */
    @ApiModelProperty("租户id")
    @Column(name = "tenant_id")
    private Integer tenantId;

    @ApiModelProperty("用户名")
    @Column(name = "user_name")
    private String userName;

    /**
     * Stored as a single string column; whatever structure it has is left to its callers.
     */
    @ApiModelProperty("用户信息")
    @Column(name = "user_info")
    private String userInfo;

    @ApiModelProperty("用户token")
    @Column(name = "token")
    private String token;
}
