/*
 * Service contract for OperateLog entities that adds nothing to the generic base service.
 */
package com.talnero.dstask.service;

import com.talnero.dstask.bean.OperateLog;

public interface OperateLogService extends BaseService<OperateLog> {
}
