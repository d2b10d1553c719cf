package com.renravia.liveplayersdk;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_play=0x7f080099;
    public static final int junshi_pause=0x7f0800b3;
    public static final int junshi_play=0x7f0800b4;
    public static final int junshi_zoom_in=0x7f0800b5;
    public static final int junshi_zoom_out=0x7f0800b6;
    public static final int junshi_jc_loading_bg=0x7f0800b1;
    public static final int junshi_loading=0x7f0800b2;

    public static final int media_controller_seekbar_back =0x7f0800b9;
    public static final int media_controller_seekbar_thumb =0x7f0800ba;

    private drawable() {}
  }


  public static final class id {

    public static final int surfaceView =0x7f09029b;

    public static final int layout_pauseadv =0x7f09018a;

    public static final int zoomButton = 0x7f090391;

    public static final int progressBar =0x7f09021d;
    public static final int line=0x7f0901b0;

    public static final int pause = 0x7f090217;
    public static final int time = 0x7f0902e3;

    public static final int time_current =0x7f0902e4;

    public static final int mediacontroller_progress =0x7f0901e2;
    public static final int toolbar =0x7f0902ee;

    private id() {}
  }

  public static final class style {

    public static final int media_controller_seekbar=0x7f1102b6;

    private style() {}
  }

  public static final class layout {

    public static final int media_controller =0x7f0c009e;

    private layout() {}
  }
}
