/*
 * Holds a category title plus a selection flag that lists can toggle; Model builds it from the
 * cats table's title column alone.
 */
package com.brirator.englishidioms.db;

/**
 * One category of the home grid. is_selected is UI state only and is never stored.
 */
public class Cat {

    private String title;
    private boolean is_selected;

    public Cat(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
