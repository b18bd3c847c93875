package com.bytedance.apm6.monitor;

public final class R {
  private R() {}

  public static final class dimen {
    public static final int mohist_utility_large_pad_min_height = 0x7f070135;

    public static final int mohist_utility_large_pad_min_width = 0x7f070136;


    private dimen() {}
  }

  public static final class string {
    public static final int app_name = 0x7f11003e;

    public static final int hours_ago = 0x7f1101eb;

    public static final int just_now = 0x7f1101f2;

    public static final int minutes_ago = 0x7f110210;


    private string() {}
  }
}
