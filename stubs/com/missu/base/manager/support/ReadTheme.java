/*
 * Stand-in for the base library's reading theme (com.missu.base.manager.support): a page
 * background and text colour, both colour resource ids.
 */
package com.missu.base.manager.support;

public class ReadTheme {
    public int background;
    public int textColor;

    public ReadTheme(int background, int textColor) {
        this.background = background;
        this.textColor = textColor;
    }
}
