/*
 * One row of the operate_log table per logged request: who sent it and from which source, the two
 * trace ids, the request's method, path and parameters, the answer's code, message and data as
 * text, and when the request came in and was answered.
 */
package com.talnero.dstask.bean;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import javax.persistence.Table;

import lombok.Data;
import lombok.experimental.Accessors;

@Table(name = "operate_log")
@Data
@Accessors(chain = true)
@ApiModel("操作日志")
public class OperateLog {

    @ApiModelProperty("用户名")
    private String userName;

    @ApiModelProperty("租户信息")
    private String tenantInfo;

    @ApiModelProperty("来源域名")
    private String source;

    @ApiModelProperty("应用traceId")
    private String appTraceId;

    @ApiModelProperty("网关traceId")
    private String traceId;

    @ApiModelProperty("请求方法")
    private String type;

    @ApiModelProperty("请求uri")
    private String uri;

    @ApiModelProperty("请求参数")
    private String params;

    @ApiModelProperty("返回结果代码")
    private String resultCode;

    @ApiModelProperty("返回结果描述")
    private String resultMessage;

    @ApiModelProperty("返回数据")
    private String resultData;

    /**
     * Time from request to response, in milliseconds.
     */
    @ApiModelProperty("耗时(毫秒)")
    private Long costTime;

    @ApiModelProperty("请求时间")
    private Date requestTime;

    @ApiModelProperty("响应时间")
    private Date responseTime;
}
