/*
 * Row of the version table: an integer id, mapped as the primary key, and a version string.
 */
package com.talnero.dstask.bean;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Table(name = "version")
@Data
@ApiModel("版本")
public class Version {

    @Id
    @ApiModelProperty("主键")
    private Integer id;

    @ApiModelProperty("版本号")
    private String version;
}
