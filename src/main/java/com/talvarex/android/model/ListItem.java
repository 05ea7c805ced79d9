/*
 * Plain data for one row of the list that ItemAdapter shows: viewType picks the row layout (0
 * status, 1 checkbox row, 2 more row), and the other fields fill that row.
 */
package com.talvarex.android.model;

public class ListItem {

    public int viewType;
    public int sortOrder;
    public int backgroundColor;
    public String title;
    public String summary;
    public boolean checked;

    public ListItem(int viewType,
                    int sortOrder,
                    int backgroundColor,
                    String title, String summary,
                    boolean checked) {

        this.viewType = viewType;
        this.sortOrder = sortOrder;
        this.backgroundColor = backgroundColor;
        this.title = title;
        this.summary = summary;
        this.checked = checked;
    }

}
