package com.callevex.tv;

public class PlayerOption {
  private int quality, streamId;
  private String label;

  public PlayerOption(int id, int q, String l) {
    quality = q;
    label = l;
    streamId = id;
  }

  public int getStreamId() {
    return streamId;
  }

  public int getQuality() {
    return quality;
  }

  public String getLabel() {
    return label;
  }
}
