package com.talnero.dstask.bean;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Id;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Base of the rows that record who created and last updated them.
 */
@Data
@Accessors(chain = true)
public class OperatorEntity {

    /**
     * The primary key that update and delete of AbstractCrudServiceImpl match rows on.
     */
    @Id
    @ApiModelProperty("主键")
    private Integer id;

    @ApiModelProperty("创建人")
    private String createBy;

    @ApiModelProperty("更新人")
    private String updateBy;

    /**
     * Both times are held as strings, not dates.
     */
    @ApiModelProperty("创建时间")
    private String createTime;

    @ApiModelProperty("更新时间")
    private String updateTime;
}
