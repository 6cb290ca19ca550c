/*
 * Unchecked exception whose message is the code's message; Spring answers HTTP 401 when it leaves
 * a handler unhandled.
 */
package com.talnero.dstask.exception;

import com.talnero.dstask.constant.BaseResponseCodeEnum;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.UNAUTHORIZED)
public class AuthException extends RuntimeException {

    public AuthException(BaseResponseCodeEnum responseCode) {
        super(responseCode.getMessage());
    }
}
