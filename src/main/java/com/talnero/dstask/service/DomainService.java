/*
 * Service contract for Domain entities that adds nothing to the generic base service.
 */
package com.talnero.dstask.service;

import com.talnero.dstask.bean.Domain;

public interface DomainService extends BaseService<Domain> {
}
