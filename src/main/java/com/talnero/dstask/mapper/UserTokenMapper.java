/*
 * Adds a lookup of one token row by its token string to the shared CRUD operations on UserToken.
 */
package com.talnero.dstask.mapper;

import com.talnero.dstask.bean.UserToken;
import com.talnero.dstask.repositry.mapper.CrudMapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface UserTokenMapper extends CrudMapper<UserToken> {

    /**
     * Returns null when no row matches; limit 1 makes a duplicated token still yield a single row.
     */
    @Select("select * from user_token where token=#{token} limit 1")
    UserToken selectToken(@Param("token") String token);
}
