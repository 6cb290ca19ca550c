package com.talnero.dstask.trace;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;
import org.apache.commons.lang3.StringUtils;

/**
 * What the gateway knows of the request that the current thread serves. Domain and request path
 * become metric tag values, so they are never null.
 */
@Data
@Accessors(chain = true)
public class InfTraceContext {

    private String traceId = UUID.randomUUID().toString().replace("-", "");

    private Date startTime = new Date();

    private String env;

    private String domain = "";

    private String requestPath = "";

    private Map<String, String[]> paramInfo;

    public InfTraceContext setDomain(String domain) {
        this.domain = StringUtils.defaultString(domain);
        return this;
    }
}
