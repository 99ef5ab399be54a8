/*
 * Plain holder of one chapter's fields; ReadCache stores lists of it as JSON, and since it has no
 * DatabaseField annotations, DbHelp makes no table for it.
 */
package com.seldelin.read.model;

import com.missu.base.db.BaseOrmModel;

/**
 * One chapter of a book; contentUrl is where its text is downloaded from.
 */
public class ChapterModel extends BaseOrmModel {
    public String articleid;
    public String chapterId;
    public String chapterName;
    public String saleprice;
    public String contentUrl;
    public int chapterNum;
    public int chapterorder;

    public ChapterModel() {
    }
}
