/*
 * Adds to the generic UserToken service the removal of a token and conversion between a token and
 * its stored user.
 */
package com.talnero.dstask.service;

import com.talnero.dstask.bean.CurrentUser;
import com.talnero.dstask.bean.UserToken;

import javax.validation.constraints.NotNull;

public interface UserTokenService extends BaseService<UserToken> {

    void delete(@NotNull String token);

    CurrentUser getUserFromDB(String token);

    void insertOrUpdateUser(CurrentUser currentUser, String token);
}
