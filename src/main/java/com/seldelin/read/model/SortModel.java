/*
 * Plain holder of one category; CateView groups entries by superSortName and hides those whose
 * sortCount is the text "0".
 */
package com.seldelin.read.model;

import com.missu.base.db.BaseOrmModel;

/**
 * A category of the catalogue (Serializable through BaseOrmModel: passed as extra "sort").
 */
public class SortModel extends BaseOrmModel {
    public String sortCount;
    public String sortName;
    public String sortId;
    public String superSortName;

    public SortModel() {
    }
}
