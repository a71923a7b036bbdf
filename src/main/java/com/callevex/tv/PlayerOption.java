package com.callevex.tv;

public class PlayerOption {
  private int imageResource, playerId;
  private String label;

  public PlayerOption(int playerId, int imageResource, String label) {
    this.imageResource = imageResource;
    this.label = label;
    this.playerId = playerId;
  }

  public int getPlayerId() {
    return playerId;
  }

  public int getImageResource() {
    return imageResource;
  }

  public String getLabel() {
    return label;
  }
}
