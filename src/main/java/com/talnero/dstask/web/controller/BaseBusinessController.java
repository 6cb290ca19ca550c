/*
 * Base of controllers whose subclasses supply the service they save entities through.
 */
package com.talnero.dstask.web.controller;

import com.talnero.dstask.service.BaseService;

public abstract class BaseBusinessController<T> extends BaseController {

    public abstract BaseService<T> getBaseService();
}
