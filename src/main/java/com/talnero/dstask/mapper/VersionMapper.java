/*
 * Adds a query for the newest Version row to the shared CRUD operations.
 */
package com.talnero.dstask.mapper;

import com.talnero.dstask.bean.Version;
import com.talnero.dstask.repositry.mapper.CrudMapper;

import org.apache.ibatis.annotations.Select;

public interface VersionMapper extends CrudMapper<Version> {

    /**
     * Newest by create_time; only id and version are filled in the result.
     */
    @Select("select id,version from version order by create_time desc limit 1")
    Version selectVersion();
}
