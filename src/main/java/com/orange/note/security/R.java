package com.orange.note.security;

public final class R {

  private R() {}

  public static final class drawable {

    public static final int cg_icon_dot = 0x7f080188;

    private drawable() {}
  }

  public static final class string {

    public static final int app_name = 0x7f11009a;

    private string() {}
  }
}
