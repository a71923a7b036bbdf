/*
 * A Gson model for the "defaults" JSON, holding the main and image base URLs read from the "main"
 * and "image" keys.
 */
package com.callevex.tv.model;

import com.google.gson.annotations.SerializedName;

public class BaseUrl {
    @SerializedName("main")
    private String main;

    @SerializedName("image")
    private String image;

    public String getImage() {
        return image;
    }

    public String getMain() {
        return main;
    }

    @Override
    public String toString() {
        return "BaseUrl(" +
                "main=" + main +
                ", image=" + image +
                ')';
    }
}
