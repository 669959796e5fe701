/*
 * One list entry, filled by FileHandler from the entry's title, type and typeExtra keys. typeExtra
 * is a page file name for landing entries and an address for all others.
 */
package com.quamelia.entity;

/** One entry of a page: its title, its type ("landing" for a sub page) and what it opens. */
public class ScreenElement {
    private String title;
    private String type;
    private String typeExtra;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeExtra() {
        return typeExtra;
    }

    public void setTypeExtra(String typeExtra) {
        this.typeExtra = typeExtra;
    }
}
