/*
 * Uniform answer of code, message and data; success fills in code 0 and its message, while
 * HttpUtil fills the code from the HTTP status or from a wrapped answer.
 */
package com.talnero.dstask.web.vo;

import com.talnero.dstask.constant.BaseResponseCodeEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ApiModel("统一返回结果")
public class BaseResponse<T> {

    @ApiModelProperty("返回码")
    private Integer code;

    @ApiModelProperty("返回信息")
    private String message;

    @ApiModelProperty("返回数据")
    private T data;

    public static <T> BaseResponse<T> success(T data) {
        return new BaseResponse<>(BaseResponseCodeEnum.SUCCESS.getCode(), BaseResponseCodeEnum.SUCCESS.getMessage(), data);
    }
}
