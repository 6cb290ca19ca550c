/*
 * Gives Domain rows the shared CRUD mapper operations and adds no queries of its own.
 */
package com.talnero.dstask.mapper;

import com.talnero.dstask.bean.Domain;
import com.talnero.dstask.repositry.mapper.CrudMapper;

public interface DomainMapper extends CrudMapper<Domain> {
}
