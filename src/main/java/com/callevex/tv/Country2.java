package com.callevex.tv;

/**
 * A country card: a Country with its place in the strip and its logo.
 */
public class Country2 extends Country {
  private int position;
  private String logo;

  /**
   * Id, name and view type live in Country. Only the strip position and the logo are held here.
   */
  public Country2(int position, int id, String title, String logo, int viewType) {
    this.position = position;
    this.logo = logo;
    setId(id);
    setName(title);
    setViewType(viewType);
  }

  public int getPosition() {
    return position;
  }

  public String getLogo() {
    return logo;
  }
}
