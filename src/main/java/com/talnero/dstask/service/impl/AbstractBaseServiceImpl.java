package com.talnero.dstask.service.impl;

import com.talnero.dstask.repositry.mapper.CrudMapper;
import com.talnero.dstask.service.BaseService;

public abstract class AbstractBaseServiceImpl<T> implements BaseService<T> {

    public abstract CrudMapper<T> getBaseMapper();

    /**
     * Null fields are left out, so the table's defaults (id, create_time) apply.
     */
    @Override
    public Object save(T t) {
        return getBaseMapper().insertSelective(t);
    }
}
