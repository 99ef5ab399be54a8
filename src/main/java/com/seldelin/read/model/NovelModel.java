/*
 * Plain holder of a catalogue novel with no table annotations; the word count comes both as
 * display text (wordCountStr) and as a number (wordCount).
 */
package com.seldelin.read.model;

import com.missu.base.db.BaseOrmModel;

/**
 * A novel of the catalogue. lastupdateChapter is "id|count|...".
 */
public class NovelModel extends BaseOrmModel {
    public String articleid;
    public String articlename;
    public String cover;
    public String info;
    public String lastupdateChapter;
    public String author;
    public String wordCountStr;
    public String Sortid;
    public String isvip;
    public String fullflag;
    public String retained;
    public String field2;
    public String field3;
    public String field4;
    public String field5;
    public int wordCount;
    public int freeChapterCount;
    public int fullScore;
    public int scorerCount;
    public int subNum;

    public NovelModel() {
    }
}
