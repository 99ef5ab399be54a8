/*
 * Stand-in for the base library's untyped result listener (com.missu.base.listener): a
 * ResultCallback of any object, so either name is taken where a callback is expected.
 */
package com.missu.base.listener;

public interface ResultListener extends ResultCallback<Object> {
}
