/*
 * Stand-in for the base library's text cleaner (com.missu.base.util.text): turns a book blurb
 * from the server into plain text (line breaks kept, tags and entities removed, spaces trimmed).
 */
package com.missu.base.util.text;

public class TextCleaner {

    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        String s = text.replaceAll("(?i)<br\\s*/?>|</p>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&amp;", "&")
                .replace("\r", "");
        StringBuilder out = new StringBuilder();
        for (String line : s.split("\n")) {
            line = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (line.length() > 0) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                out.append(line);
            }
        }
        return out.toString();
    }
}
