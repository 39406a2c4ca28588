package com.peldevio.safetymanagement.model;

/**
 * A department. parentid is "-1" for a root; sortOrder orders siblings. level, hasChild and expand
 * are set locally by the tree picker.
 */
public class Dept {

    private String id;
    private String name;
    private String parentid;
    private int sortOrder;

    private int level;
    private boolean hasChild;
    private boolean expand;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
