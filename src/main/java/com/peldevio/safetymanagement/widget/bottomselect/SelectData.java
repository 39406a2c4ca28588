package com.peldevio.safetymanagement.widget.bottomselect;

/**
 * One choice of a BottomSelectDialog: an id handed back on selection and the title shown.
 */
public class SelectData {

    private int id;
    private String title;

    public SelectData(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
