package com.callevex.tv;

import java.io.Serializable;

/**
 * Serializable so it can be passed in an Intent or Bundle.
 */
public class StreamItem implements Serializable {
    private int id;
    private String logo;
    private String name;
    private String url;

    private int position;

    /**
     * The position argument comes second, before name, url and logo.
     */
    public StreamItem(int id, int position, String name, String url, String logo) {
        this.position = position;
        this.id = id;
        this.name = name;
        this.url = url;
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

}
