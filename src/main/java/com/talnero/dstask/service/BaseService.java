/*
 * Generic service contract whose only operation saves one entity.
 */
package com.talnero.dstask.service;

public interface BaseService<T> {

    Object save(T t);
}
