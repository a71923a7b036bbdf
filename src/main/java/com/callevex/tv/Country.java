package com.callevex.tv;

import java.io.Serializable;
import java.util.ArrayList;

public class Country implements Serializable {

  private ArrayList<Channel> channels;
  private ArrayList<Country2> countries;
  private ArrayList<StreamItem> categories;
  private String name;
  private int id, total, viewType;

  Country() {
  }

  int getId() {
    return id;
  }

  void setId(int id) {
    this.id = id;
  }

  void setCountries(ArrayList<Country2> countries) {
    this.countries = countries;
  }

  void setName(String name) {
    this.name = name;
  }

  ArrayList<StreamItem> getCategories() {
    return categories;
  }

  ArrayList<Country2> getCountries() {
    return countries;
  }

  int getViewType() {
    return viewType;
  }

  String getName() {
    return name;
  }

  int getTotal() {
    return total;
  }

  void setViewType(int viewType) {
    this.viewType = viewType;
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
