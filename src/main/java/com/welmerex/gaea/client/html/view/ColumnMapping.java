package com.welmerex.gaea.client.html.view;

/** A series of a chart: the data column (letter) of its values and of their links, "" for none. */
public class ColumnMapping {
    public final String valueColumn;
    public final String linkColumn;

    public ColumnMapping(String valueColumn, String linkColumn) {
        this.valueColumn = valueColumn;
        this.linkColumn = linkColumn;
    }
}
