package com.peldevio.safetymanagement.view.scoremanager;

/**
 * One choice of the search-type popup: the ScoreSearchParams type and its label.
 */
public class SelectType {

    private int type;
    private String name;

    public SelectType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
