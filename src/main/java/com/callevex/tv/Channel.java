/*
 * Holds one channel as Categories builds it from a cached channel JSON object: ids and titles for
 * the channel, its category and its country, plus its view count, logo, status, type code and the
 * "pl" value as player. Categories reads quality, type, id and title from it for playback and
 * reports. It is Serializable, so it can be put in an Intent extra or a Bundle.
 */
package com.callevex.tv;

import java.io.Serializable;

public class Channel implements Serializable {

    private int id, catId, countryId, views;
    private String title, catTitle, countryTitle, quality, type, status, logo, player;

    /**
     * quality keeps the raw text of the channel's quality JSON array, which Categories parses on
     * each use; the position in that array is the index passed to playback. type is compared to
     * "t", "v" and "r" to pick the player.
     */
    public Channel(int id, int catId, int countryId, String title,
                   String catTitle, String countryTitle, String quality,
                   String type, String status, String logo, int views, String player) {
        this.id = id;
        this.catId = catId;
        this.countryId = countryId;
        this.title = title;
        this.catTitle = catTitle;
        this.countryTitle = countryTitle;
        this.quality = quality;
        this.type = type;
        this.status = status;
        this.logo = logo;
        this.views = views;
        this.player = player;
    }

    public int getCatId() {
        return catId;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryTitle() {
        return countryTitle;
    }

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getPlayer() {
        return player;
    }

    public String getQuality() {
        return quality;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getViews() {
        return views;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setCountryTitle(String countryTitle) {
        this.countryTitle = countryTitle;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setId(int id) {
        this.id = id;
    }

}
