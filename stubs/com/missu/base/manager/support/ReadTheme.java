/*
 * Stand-in for the base library's reading theme (com.missu.base.manager.support): a page
 * background, a colour resource id.
 */
package com.missu.base.manager.support;

public class ReadTheme {
    public int background;

    public ReadTheme(int background) {
        this.background = background;
    }
}
