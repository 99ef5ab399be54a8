/*
 * Stand-in for the base library's list callback (com.missu.base.listener): the items a request
 * loaded (an empty list when it failed).
 */
package com.missu.base.listener;

import java.util.List;

public interface SortListCallback<T> {
    void onResult(List<T> list);
}
