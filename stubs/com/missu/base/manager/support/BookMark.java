/*
 * Stand-in for the base library's bookmark (com.missu.base.manager.support): a place in a book,
 * chapter and character range of the page, with the chapter title and the page's first line.
 */
package com.missu.base.manager.support;

import java.io.Serializable;

public class BookMark implements Serializable {
    public int chapter;
    public int startPos;
    public int endPos;
    public String title;
    public String desc;
}
