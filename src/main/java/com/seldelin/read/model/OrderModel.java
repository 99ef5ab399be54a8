/*
 * Table row of a bought chapter, created by DbHelp beside the shelf table.
 */
package com.seldelin.read.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.missu.base.db.BaseOrmModel;

/**
 * A bought chapter (table "OrderModel"; orderID is user name + "_" + chapter id).
 */
@DatabaseTable(tableName = "OrderModel")
public class OrderModel extends BaseOrmModel {
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * The column name is spelled out so that field maps can key lookups by "orderID" exactly.
     */
    @DatabaseField(columnName = "orderID")
    public String orderID;
    @DatabaseField
    public String userName;
    @DatabaseField
    public String articleId;
    @DatabaseField
    public String chapterId;

    public OrderModel() {
    }
}
