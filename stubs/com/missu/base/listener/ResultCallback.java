/*
 * Stand-in for the base library's result callback (com.missu.base.listener): one result of a
 * request, handed over when it is done.
 */
package com.missu.base.listener;

public interface ResultCallback<T> {
    void onResult(T result);
}
