/*
 * Holds one settings row: a fixed title from the constructor and two mutable right-side texts,
 * both empty until MainActivity fills them.
 */
package com.draverel.seedsnote.Setting.Model;

/**
 * One row of the settings list: its title, and the texts that rows 0 and 8 show at the right.
 */
public class ListDataBean {
    private final String index;
    public String leverText = "";
    public String versionText = "";

    public ListDataBean(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
