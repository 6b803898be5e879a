package com.seltero;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_bg = 0x7f040000;

    public static int ic_fg = 0x7f040007;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090001;
  }

  public static final class xml {
    private xml() {}

    public static int dosya_yollari = 0x7f0c0000;
  }
}
