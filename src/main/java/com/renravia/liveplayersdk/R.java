package com.renravia.liveplayersdk;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_play=com.gmedia.dayooapp.R.drawable.ic_play;
    public static final int junshi_pause=com.gmedia.dayooapp.R.drawable.junshi_pause;
    public static final int junshi_play=com.gmedia.dayooapp.R.drawable.junshi_play;
    public static final int junshi_zoom_in=com.gmedia.dayooapp.R.drawable.junshi_zoom_in;
    public static final int junshi_zoom_out=com.gmedia.dayooapp.R.drawable.junshi_zoom_out;
    public static final int junshi_jc_loading_bg=com.gmedia.dayooapp.R.drawable.junshi_jc_loading_bg;
    public static final int junshi_loading=com.gmedia.dayooapp.R.drawable.junshi_loading;

    public static final int media_controller_seekbar_back =com.gmedia.dayooapp.R.drawable.media_controller_seekbar_back;
    public static final int media_controller_seekbar_thumb =com.gmedia.dayooapp.R.drawable.media_controller_seekbar_thumb;

    private drawable() {}
  }


  public static final class id {

    public static final int surfaceView =com.gmedia.dayooapp.R.id.surfaceView;

    public static final int layout_pauseadv =com.gmedia.dayooapp.R.id.layout_pauseadv;

    public static final int zoomButton = com.gmedia.dayooapp.R.id.zoomButton;

    public static final int progressBar =com.gmedia.dayooapp.R.id.progressBar;
    public static final int line=com.gmedia.dayooapp.R.id.line;

    public static final int pause = com.gmedia.dayooapp.R.id.pause;
    public static final int time = com.gmedia.dayooapp.R.id.time;

    public static final int time_current =com.gmedia.dayooapp.R.id.time_current;

    public static final int mediacontroller_progress =com.gmedia.dayooapp.R.id.mediacontroller_progress;
    public static final int toolbar =com.gmedia.dayooapp.R.id.toolbar;

    private id() {}
  }

  public static final class style {

    public static final int media_controller_seekbar=com.gmedia.dayooapp.R.style.media_controller_seekbar;

    private style() {}
  }

  public static final class layout {

    public static final int media_controller =com.gmedia.dayooapp.R.layout.media_controller;

    private layout() {}
  }
}
