/*
 * Adds a query for the ds_task whitelist URLs to the shared CRUD operations on WhiteList rows.
 */
package com.talnero.dstask.mapper;

import com.talnero.dstask.bean.WhiteList;
import com.talnero.dstask.repositry.mapper.CrudMapper;

import java.util.ArrayList;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface WhiteListMapper extends CrudMapper<WhiteList> {

    /**
     * Returns one URL per matching row and ignores rows of other domains.
     */
    @Select("select url from whitelist where domain='ds_task' ")
    ArrayList<String> selectUrls();
}
