/*
 * JPA entity for the domain table that links a domain to a backend server URL and a service
 * prefix; Lombok supplies accessors, chained setters, a builder and equality that also compares
 * the inherited OperatorEntity fields.
 */
package com.talnero.dstask.bean;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Entity
@Table(name = "domain")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ApiModel("域名映射关系")
public class Domain extends OperatorEntity {

    @ApiModelProperty("需要跳转的域名")
    @Column(name = "domain")
    private String domain;

    /**
     * Lombok builds the accessor names from the field name as written, so callers use
     * getServer_url and setServer_url.
     */
    @ApiModelProperty("后端服务url")
    @Column(name = "server_url")
    private String server_url;

    @ApiModelProperty("服务前缀")
    @Column(name = "prefix")
    private String prefix;
}
