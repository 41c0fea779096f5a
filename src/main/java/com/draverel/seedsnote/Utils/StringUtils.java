/*
 * Strips quote characters from a string.
 */
package com.draverel.seedsnote.Utils;

public class StringUtils {

    /**
     * Removes every double-quote character, e.g. "\"abc\"" becomes "abc".
     */
    public static String stringReplace(String str) {
        // str must not be null.
        return str.replace("\"", "");
    }
}
