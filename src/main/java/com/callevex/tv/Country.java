package com.callevex.tv;

import java.io.Serializable;
import java.util.ArrayList;

public class Country implements Serializable {

  private ArrayList<Channel> channels;
  private ArrayList<Country2> banners;
  private ArrayList<StreamItem> categories;
  private String name;
  private int id, total, version;

  Country() {
  }

  int getId() {
    return id;
  }

  void setId(int id) {
    this.id = id;
  }

  void setBanners(ArrayList<Country2> banners) {
    this.banners = banners;
  }

  void setName(String name) {
    this.name = name;
  }

  ArrayList<StreamItem> getCategories() {
    return categories;
  }

  ArrayList<Country2> getBanners() {
    return banners;
  }

  int getVersion() {
    return version;
  }

  String getName() {
    return name;
  }

  int getTotal() {
    return total;
  }

  void setVersion(int version) {
    this.version = version;
  }

  void setCategories(ArrayList<StreamItem> categories) {
    this.categories = categories;
  }

  ArrayList<Channel> getChannels() {
    return channels;
  }

  void setTotal(int total) {
    this.total = total;
  }

  void setChannels(ArrayList<Channel> channels) {
    this.channels = channels;
  }
}
