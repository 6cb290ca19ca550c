/*
 * Saves operation log records through the generic base service, and makes save asynchronous so
 * callers do not wait for the insert.
 */
package com.talnero.dstask.service.impl;

import com.talnero.dstask.bean.OperateLog;
import com.talnero.dstask.mapper.OperateLogMapper;
import com.talnero.dstask.repositry.mapper.CrudMapper;
import com.talnero.dstask.service.OperateLogService;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class OperateLogServiceImpl extends AbstractBaseServiceImpl<OperateLog> implements OperateLogService {

    @Resource
    private OperateLogMapper operateLogMapper;

    public CrudMapper<OperateLog> getBaseMapper() {
        return this.operateLogMapper;
    }

    /**
     * When called through the Spring proxy, the caller gets null instead of the base result, and
     * insert errors do not reach the caller.
     */
    @Async
    @Override
    public Object save(OperateLog operateLog) {
        return super.save(operateLog);
    }
}
