/*
 * True only for non-null strings of one or more digits, with no sign.
 */
package com.galmerio.controller.utils;

public class StringUtils {
    public static boolean isNumeric(String string) {
        return string != null && string.matches("^\\d+$");
    }
}
