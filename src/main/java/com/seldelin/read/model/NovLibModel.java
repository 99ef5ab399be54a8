/*
 * Table row of the shelf, created by DbHelp and read and written through DbHelper's column-name
 * maps.
 */
package com.seldelin.read.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.missu.base.db.BaseOrmModel;

/**
 * A book on the shelf (table "NovLibModel"; the book's id is the column "articleid").
 */
@DatabaseTable(tableName = "NovLibModel")
public class NovLibModel extends BaseOrmModel {
    /**
     * SQLite assigns this on insert; DbHelper.save copies a matched row's id here before updating.
     */
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * The column is named in lower case, so field maps look books up under "articleid", not under
     * the field name.
     */
    @DatabaseField(columnName = "articleid")
    public String articleId;
    @DatabaseField
    public String articleName;
    @DatabaseField
    public String cover;
    @DatabaseField
    public String isvip;
    @DatabaseField
    public String field1;
    @DatabaseField
    public String field2;
    @DatabaseField
    public String field3;
    @DatabaseField
    public String field4;
    @DatabaseField
    public String field5;
    @DatabaseField
    public String lastReadChapterId;
    @DatabaseField
    public String lastReadChapter;
    @DatabaseField
    public String lastupadtechap;
    @DatabaseField
    public int bookMarks;
    @DatabaseField
    public long lastTime;

    public NovLibModel() {
    }
}
