/*
 * Gives OperateLog rows the shared CRUD operations; @Mapper marks the interface for MyBatis mapper
 * scanning.
 */
package com.talnero.dstask.mapper;

import com.talnero.dstask.bean.OperateLog;
import com.talnero.dstask.repositry.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OperateLogMapper extends CrudMapper<OperateLog> {
}
