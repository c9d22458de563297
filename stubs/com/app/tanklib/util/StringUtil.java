/*
 * Replaces the maker's library com.app.tanklib, which no registry serves.
 */
package com.app.tanklib.util;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
