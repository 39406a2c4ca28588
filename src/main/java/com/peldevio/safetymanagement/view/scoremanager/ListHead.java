/*
 * Holds the one flag the list adapter reads to decide whether the full-height empty-state row is
 * shown.
 */
package com.peldevio.safetymanagement.view.scoremanager;

public class ListHead {

    private boolean showEmpty = false;

    public boolean isShowEmpty() {
        return showEmpty;
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }
}
