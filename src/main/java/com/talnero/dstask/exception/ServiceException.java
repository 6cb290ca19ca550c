/*
 * Unchecked exception for failed service calls; each constructor sets only the message, either the
 * code's own message or the one it is given.
 */
package com.talnero.dstask.exception;

import com.talnero.dstask.constant.BaseResponseCodeEnum;

public class ServiceException extends RuntimeException {

    public ServiceException(BaseResponseCodeEnum responseCode) {
        super(responseCode.getMessage());
    }

    public ServiceException(BaseResponseCodeEnum responseCode, String message) {
        super(message);
    }

    public ServiceException(String codeStr, String message, Object data) {
        super(message);
    }
}
