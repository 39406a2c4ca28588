/*
 * Holds one row of the flattened list, either a head or a sub row. A head keeps its classification
 * title, its raw SubItems, a lazily built list of sub rows and an expand flag. A sub row keeps the
 * raw SubItem that is returned when it is chosen. A new item is a collapsed head by default, and
 * equality is by identity, which the presenter's removeAll relies on.
 */
package com.peldevio.safetymanagement.view.listselect;

import java.util.List;

public class SelectItem {

    private boolean isHead = true;//是否为头部数据
    private boolean isExpand = false;//标题是否展开
    private String title;
    private List<SubItem> rawSubList;
    /**
     * Null until the head is first expanded; after that it caches the sub rows so the same
     * instances are inserted and removed.
     */
    private List<SelectItem> subList;
    private SubItem rawSubItem;

    public SelectItem() {
    }

    /**
     * Used for sub rows: the raw SubItem is kept so it can be returned on selection.
     */
    public SelectItem(String title, boolean isHead, SubItem rawSubItem) {
        this.title = title;
        this.isHead = isHead;
        this.rawSubItem = rawSubItem;
    }

    /**
     * Used for head rows: the raw sub list is converted only when the head is expanded.
     */
    public SelectItem(String title, boolean isHead, List<SubItem> rawSubList) {
        this.title = title;
        this.isHead = isHead;
        this.rawSubList = rawSubList;
    }

    public List<SelectItem> getSubList() {
        return subList;
    }

    public void setSubList(List<SelectItem> subList) {
        this.subList = subList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SubItem> getRawSubList() {
        return rawSubList;
    }

    public void setRawSubList(List<SubItem> rawSubList) {
        this.rawSubList = rawSubList;
    }

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean head) {
        isHead = head;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public SubItem getRawSubItem() {
        return rawSubItem;
    }

    public void setRawSubItem(SubItem rawSubItem) {
        this.rawSubItem = rawSubItem;
    }
}
