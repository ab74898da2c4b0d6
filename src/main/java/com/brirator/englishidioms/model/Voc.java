/*
 * Plain value object for one idiom row, built by Model.cursorToVoc from the first seven
 * SELECT_IDIOMS columns. Only note and like can change after construction, matching the Model
 * updates for those two columns.
 */
package com.brirator.englishidioms.model;

import java.io.Serializable;

/**
 * One idiom row. It is passed between screens as a Serializable extra, so every field must stay
 * serializable.
 */
public class Voc implements Serializable {

    /**
     * A fixed value keeps serialized extras readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String word;
    private String mean;
    /**
     * JSON array text of example ids, e.g. "[1,2]".
     */
    private String example;
    private String note;
    /**
     * Stored as an int; Model's getLikeVocs treats 1 as liked.
     */
    private int like;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String updated;

    public Voc(int id, String word, String mean, String example, String note, int like,
               String updated) {
        this.id = id;
        this.word = word;
        this.mean = mean;
        this.example = example;
        this.note = note;
        this.like = like;
        this.updated = updated;
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getMean() {
        return mean;
    }

    public String getExample() {
        return example;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getUpdated() {
        return updated;
    }
}
