/*
 * Stand-in for the base library's model list callback (com.missu.base.listener): the models a
 * list request loaded (an empty list when it failed).
 */
package com.missu.base.listener;

import com.missu.base.db.BaseOrmModel;

import java.util.List;

public interface ModelListCallback {
    void onModelListLoaded(List<? extends BaseOrmModel> list);
}
