package com.talnero.dstask.repositry.mapper;

import tk.mybatis.mapper.common.Mapper;

/**
 * tk.mybatis's generic mapper, the base of every mapper of the gateway.
 */
public interface CrudMapper<T> extends Mapper<T> {
}
