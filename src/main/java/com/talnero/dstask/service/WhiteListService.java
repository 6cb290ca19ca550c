/*
 * Service contract for WhiteList entities that adds nothing to the generic base service.
 */
package com.talnero.dstask.service;

import com.talnero.dstask.bean.WhiteList;

public interface WhiteListService extends BaseService<WhiteList> {
}
