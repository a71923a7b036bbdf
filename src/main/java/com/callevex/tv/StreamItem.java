/*
 * A serializable value that holds a list item's position, category id, name, logo and color
 * exactly as passed to the constructor, and offers getters only.
 */
package com.callevex.tv;

import java.io.Serializable;

public class StreamItem implements Serializable {
    private int position;
    /**
     * The color is kept as the string that was supplied. It is not parsed here.
     */
    private String color;
    private String name;
    private String logo;

    /**
     * Set only by the constructor, whose second argument is this id and not the position.
     */
    private int categoryId;

    /**
     * The list position comes first and the category's id second, before name, logo and color.
     */
    public StreamItem(int position, int categoryId, String name, String logo, String color) {
        this.categoryId = categoryId;
        this.position = position;
        this.name = name;
        this.logo = logo;
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public int getPosition() {
        return position;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

}
