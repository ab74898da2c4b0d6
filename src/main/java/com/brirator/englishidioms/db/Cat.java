package com.brirator.englishidioms.db;

/**
 * One category of the home grid. is_selected is UI state only and is never stored.
 */
public class Cat {

    private int id;
    private String title;
    private boolean is_selected;

    public Cat(int id, String title) {
        this(id, title, false);
    }

    public Cat(int id, String title, boolean is_selected) {
        this.id = id;
        this.title = title;
        this.is_selected = is_selected;
    }

    public int getId() {
        return id;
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
