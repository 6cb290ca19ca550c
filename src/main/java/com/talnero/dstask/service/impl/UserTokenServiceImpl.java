/*
 * Keeps one token row per user name and maps tokens back to users. insertOrUpdateUser creates or
 * refreshes a user's row with the newest token and a JSON copy of the user. getUserFromDB parses
 * that copy back by token, and delete removes the row holding a token. The public save and update
 * are asynchronous through the Spring proxy, while the calls inside this class go through super
 * and run on the calling thread.
 */
package com.talnero.dstask.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.UserToken;
import com.talnero.dstask.mapper.UserTokenMapper;
import com.talnero.dstask.repositry.mapper.CrudMapper;
import com.talnero.dstask.service.UserTokenService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.annotation.Resource;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class UserTokenServiceImpl extends AbstractCrudServiceImpl<UserToken> implements UserTokenService {

    /**
     * Renders update times as year-month-day hour:minute:second text.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Resource
    private UserTokenMapper userTokenMapper;

    public CrudMapper<UserToken> getBaseMapper() {
        return userTokenMapper;
    }

    /**
     * Asynchronous only when called through the Spring proxy; such callers get null, not the saved
     * result.
     */
    @Async
    @Override
    public Object save(UserToken userToken) {
        return super.save(userToken);
    }

    @Async
    @Override
    public void update(UserToken userToken) {
        super.update(userToken);
    }

    @Override
    public void delete(String token) {
        // Matches on an entity with only the token set; a token with no row is ignored.
        UserToken userToken = getBaseMapper().selectOne(new UserToken().setToken(token));
        if (userToken != null) {
            super.delete(userToken);
        }
    }

    @Override
    public void insertOrUpdateUser(CurrentUser currentUser, String token) {

        // Looked up by user name alone, so a new login overwrites the stored token and the
        // previous token stops resolving in getUserFromDB.
        UserToken userInfo = getBaseMapper().selectOne(new UserToken().setUserName(currentUser.getUserName()));
        if (userInfo == null) {
            userInfo = UserToken.builder()
                    .token(token)
                    .userName(currentUser.getUserName())
                    .tenantId(currentUser.getTenantId())
                    .tenantName(currentUser.getTenantName())
                    .userInfo(JSONObject.toJSONString(currentUser))
                    .build();
            userInfo.setCreateBy(currentUser.getUserName());
            userInfo.setUpdateBy(currentUser.getUserName());
            super.save(userInfo);
        } else {
            userInfo.setToken(token);
            userInfo.setUpdateBy(currentUser.getUserName());
            userInfo.setUserInfo(JSONObject.toJSONString(currentUser));
            // Only this branch sets updateTime explicitly, as local-time text.
            userInfo.setUpdateTime(formatter.format(LocalDateTime.now()));
            super.update(userInfo);
        }
    }

    @Override
    public CurrentUser getUserFromDB(String token) {
        CurrentUser user = null;
        // Returns null when no row holds the token; otherwise the stored JSON is parsed into a
        // CurrentUser.
        UserToken userToken = userTokenMapper.selectToken(token);
        if (userToken != null) {
            user = JSONObject.parseObject(userToken.getUserInfo(), CurrentUser.class);
        }
        return user;
    }
}
