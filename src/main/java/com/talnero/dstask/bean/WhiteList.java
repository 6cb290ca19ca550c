/*
 * Row of the whitelist table, pairing a URL with the domain it belongs to; its setters return the
 * row, so they chain.
 */
package com.talnero.dstask.bean;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Table;

import lombok.Data;
import lombok.experimental.Accessors;

@Table(name = "whitelist")
@Data
@Accessors(chain = true)
@ApiModel("白名单")
public class WhiteList {

    @ApiModelProperty("白名单url")
    private String url;

    @ApiModelProperty("所属域名")
    private String domain;
}
