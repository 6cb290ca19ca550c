package com.talnero.dstask.service.impl;

public abstract class AbstractCrudServiceImpl<T> extends AbstractBaseServiceImpl<T> {

    /**
     * Updates the non-null fields of the row with the same id.
     */
    public void update(T t) {
        getBaseMapper().updateByPrimaryKeySelective(t);
    }

    public void delete(T t) {
        getBaseMapper().deleteByPrimaryKey(t);
    }
}
