/*
 * Shows playback controls as a separate WindowManager window that sits exactly over an anchor
 * view, or covers the whole display in fullscreen, and drives a MediaPlayerControl from its
 * buttons, seek bar and keys. setAnchorView inflates the control layout and hooks anchor
 * listeners, and setMediaPlayer supplies the player that most paths use without a null check.
 * showWithTimeout and doHide post their work to the main looper, adding the window on first show
 * and scheduling an auto-hide message. A once-per-second handler tick runs updateProgress, which
 * refreshes the seek bar and times and toggles a loading spinner when the position stops moving;
 * buffering callbacks from onInfo drive the same spinner. Entering fullscreen moves the player's
 * display onto the controller's own SurfaceView and forces landscape, and leaving restores the
 * saved activity flags and orientation.
 */
package com.renravia.liveplayersdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

/**
 * Acts as its own info listener to drive the loading spinner, as the SurfaceView callback for the
 * fullscreen surface, and as the key listener installed on the anchor so Back can leave
 * fullscreen.
 */
public class MediaController extends FrameLayout implements MediaPlayer.OnInfoListener, SurfaceHolder.Callback,
        View.OnKeyListener {

    /**
     * Set by setMediaPlayer; hide, togglePlayPause, updatePauseButton and the key handlers
     * dereference it without checking, so it must be set before those run.
     */
    private MediaPlayerControl  player;
    private View                anchorView;
    /**
     * Equals this after XML inflation and the inflated layout after setAnchorView;
     * updatePauseButton treats null as "views not bound yet".
     */
    private View                rootView;
    private WindowManager       windowManager;
    /**
     * One shared set of window parameters: updateWindowLayout and the fullscreen toggle mutate it,
     * and it only takes effect when passed to addView or updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private ImageButton         pauseButton;
    private ImageButton         zoomButton;
    private RelativeLayout      pauseAdvLayout;
    private boolean             progressShowing;

    private final Context       context;

    /**
     * Becomes true once the window is added and made visible; a hide in fullscreen leaves it true
     * because only the toolbar is hidden then.
     */
    private boolean             showing;
    /**
     * While true, updateProgress returns 0 without touching the views and the tick loop stops
     * rescheduling, so the thumb is not pulled back during a drag.
     */
    private boolean             dragging;
    /**
     * Starts false, so the seek bar and times stay invisible and the elapsed counter is used until
     * setCanseek(true) or setIsLive(false).
     */
    private boolean             canSeek = false;

    /**
     * Milliseconds before the controls auto-hide after a show.
     */
    private static final int    DEFAULT_TIMEOUT = 3000;
    /**
     * Message codes for the handler below: auto-hide, progress tick, and clearing the surface
     * background.
     */
    private static final int    MSG_HIDE = 1;
    private static final int    MSG_SHOW_PROGRESS = 2;
    private static final int    MSG_HIDE_SURFACE = 3;

    /**
     * ControlsShow fires on every show run that passes its guard, and ControlsHide on every posted
     * hide run, even when that run then hides nothing.
     */
    public enum MediaControllerEvent {
        ControlsHide, ControlsShow, EnterFullScreen, ExitFullScreen
    }

    /*
    * listen for anchor view layout change
    * */
    private final OnLayoutChangeListener layoutChangeListener =
            new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    // Re-reads the anchor's screen position and size into layoutParams whenever
                    // the anchor is laid out again.
                    updateWindowLayout();
                    // getParent is non-null only after windowManager.addView; WindowManager
                    // rejects updateViewLayout for a view it does not hold.
                    if (getParent() != null) {
                        windowManager.updateViewLayout(MediaController.this, layoutParams);
                    }
                }
            };

    /**
     * anchorAttached gates windowManager.addView in show; addedToWindow records whether this view
     * is currently held by the WindowManager.
     */
    boolean         anchorAttached = true;
    boolean         addedToWindow = false;

    /*
    * listen for anchor view attach state change
     */
    private final OnAttachStateChangeListener attachStateListener =
            new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The same listener is registered on the anchor and on the controller itself,
                    // so v tells which one changed.
                    if (v == anchorView) {
                        anchorAttached = true;
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (v == anchorView) {
                        // With the anchor gone the overlay has nothing to cover, so it is hidden
                        // and its window removed at once; the flag is cleared before removal so a
                        // throwing removal is not tried again.
                        hide();
                        if (addedToWindow) {
                            addedToWindow = false;
                            try {
                                windowManager.removeViewImmediate(MediaController.this);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        anchorAttached = true;
                    }
                    // The controller's own window went away, so the next show must add it again.
                    if (MediaController.this == v) {
                        addedToWindow = false;
                    }

                }
            };

    /**
     * While true, show returns early and the progress loop stops; set by suspend, cleared by
     * resume.
     */
    boolean         suspended = false;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the controller and its messages run there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    hide();
                    break;
                case MSG_SHOW_PROGRESS:
                    updateProgress();
                    // The next tick is scheduled only if the drag has ended, the controller is not
                    // suspended and its window still exists.
                    if (!dragging && !suspended && isAttachedToWindow()) {
                        msg = obtainMessage(MSG_SHOW_PROGRESS);

                        // Keeps at most one pending tick, even when show() and this loop both
                        // schedule one. Ticks repeat every 1000 ms while the controller is
                        // attached and not suspended, also while it is hidden, so the stall check
                        // still runs; they stop when dragging starts, and show() and
                        // onStopTrackingTouch restart them.
                        removeMessages(MSG_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 );
                    }
                    break;
                case MSG_HIDE_SURFACE:
                    new Handler(Looper.getMainLooper()).post( new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.surfaceView).setBackgroundColor(0x00000000);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * lastPosition is the position seen on the previous tick; updateCount counts updateProgress
     * runs and lastUpdateCount is that count at the last position change; bufferRetries is how
     * many position changes to let pass before clearing the surface background; stallCount counts
     * position changes and is shown as elapsed seconds for live streams.
     */
    int lastPosition = 0;
    int updateCount = 0;
    int lastUpdateCount = 0;
    int bufferRetries = 1;
    int stallCount = 0;

    /**
     * Positions and durations are read as milliseconds by formatTime, getBufferPercentage as 0 to
     * 100, and getSelf returns the view that gets the info listener, the buffering flag and the
     * size used for fullscreen.
     */
    public interface MediaPlayerControl {

        void setDisplay(SurfaceHolder surface);

        void start();
        void pause();

        boolean isPlaying();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        int getBufferPercentage();

        int getAudioSessionId();

        VideoView getSelf();
    }

    /**
     * Inflation constructor: rootView is set to this so onFinishInflate binds the child views
     * declared in XML.
     */
    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = this;
        this.context = context;
    }

    @Override
    public void onFinishInflate() {
        // Binds only when rootView is set, which is the case after the XML constructor; the
        // programmatic constructors leave it null until setAnchorView inflates a layout.
        if (rootView != null)
            bindViews(rootView);
        super.onFinishInflate();
    }

    public MediaController(Context context) {
        this(context,true);
    }

    /**
     * Prepares the window parameters and focus; content views are added later by setAnchorView.
     */
    public MediaController(Context context, boolean useFastForward) {
        super(context);
        this.context = context;

        initLayoutParams();
        initWindowFocus();

    }

    private void initWindowFocus() {
        // Gets the WindowManager that addView, updateViewLayout and removeViewImmediate use, and
        // makes the controller focusable with descendants getting focus first.
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    /**
     * TOP|LEFT gravity makes x and y offsets from the screen's top-left corner, as
     * updateWindowLayout sets them; NOT_FOCUSABLE leaves key focus in the activity window,
     * NOT_TOUCH_MODAL passes touches outside the window to windows behind, and windowAnimations 0
     * removes show and hide animations.
     */
    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.token = null;
        layoutParams.windowAnimations = 0;
    }

    /**
     * Only writes layoutParams; callers must push the result with addView or updateViewLayout. The
     * non-fullscreen branch needs a non-null anchorView.
     */
    private void updateWindowLayout(){

        if (! fullscreen) {//显示时，依附在anchorView上
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);//依附的view在屏幕上的左上角坐标
            // Measures the controller within the anchor's size, with AT_MOST so the content may be
            // smaller but not larger.
            measure(View.MeasureSpec.makeMeasureSpec(anchorView.getWidth(), MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(anchorView.getHeight(), MeasureSpec.AT_MOST));
            layoutParams.width = anchorView.getWidth();//控制器长宽
            layoutParams.height = anchorView.getHeight();
            layoutParams.x = location[0];//控制器x坐标（相对于屏幕左上角）
            layoutParams.y = location[1];
        }else { //全屏
            // In fullscreen the window spans the whole default display from the origin, e.g.
            // 1920x1080 at 0,0.
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            layoutParams.width = metrics.widthPixels;
            layoutParams.height = metrics.heightPixels;
            layoutParams.y = 0;
            layoutParams.x = 0;
        }
    }

    /**
     * Registers this controller for info callbacks only on API 17 and above, then syncs the
     * play/pause icon with the player's state.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        if(Build.VERSION.SDK_INT >= 17) {
            this.player.getSelf().setOnInfoListener(this);
        }
        updatePauseButton();
    }

    /**
     * Moves the layout, attach and key listeners from the previous anchor to the new one; a null
     * view only removes the old ones.
     */
    public void setAnchorView(View view) {
        if (anchorView != null) {
            anchorView.removeOnLayoutChangeListener(layoutChangeListener);
            anchorView.removeOnAttachStateChangeListener(attachStateListener);
            anchorView.setOnKeyListener(null);
        }
        anchorView = view;
        if (anchorView != null) {
            anchorView.addOnLayoutChangeListener(layoutChangeListener);
            anchorView.addOnAttachStateChangeListener(attachStateListener);
            anchorView.setOnKeyListener(this);
        }

        // Removing before adding keeps exactly one registration on the controller itself, even
        // when setAnchorView is called repeatedly.
        removeOnAttachStateChangeListener(attachStateListener);
        addOnAttachStateChangeListener(attachStateListener);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Each call throws away the current content and inflates a fresh layout that fills the
        // controller.
        removeAllViews();
        View v = createControllerView();
        addView(v, frameParams);
    }

    /**
     * The layout must contain R.id.surfaceView, which bindViews uses without a null check; the
     * other views are checked or used later.
     */
    protected View createControllerView() {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.media_controller, null);
        // Opaque black background behind the controls and the fullscreen video.
        rootView.setBackgroundColor(0xff000000);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View v) {
        SurfaceView surfaceView=(SurfaceView)v.findViewById(R.id.surfaceView);
        // The controller receives surface callbacks; the format starts opaque and show switches it
        // to translucent.
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);

        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        pauseAdvLayout = (RelativeLayout) v.findViewById(R.id.layout_pauseadv);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
        }

        zoomButton = (ImageButton) v.findViewById(R.id.zoomButton);
        if(zoomButton != null){
            zoomButton.setOnClickListener(zoomClickListener);
        }

        toolbar = v.findViewById(R.id.toolbar);

        // Max 1000 gives per-mille resolution, which updateProgress and onProgressChanged both
        // convert to and from milliseconds.
        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            SeekBar seeker = (SeekBar) progressBar;
            seeker.setOnSeekBarChangeListener(seekListener);
            progressBar.setMax(1000);
        }

        endTime = (TextView) v.findViewById(R.id.time);
        line = (TextView) v.findViewById(R.id.line);
        currentTime = (TextView) v.findViewById(R.id.time_current);

    }


    public void show() {
        showWithTimeout(DEFAULT_TIMEOUT);
    }

    /**
     * All work is posted to the main looper, so it may be called from any thread; a timeout of 0
     * schedules no auto-hide.
     */
    public void showWithTimeout(final int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown without a visible anchor or while suspended; in that case
                // ControlsShow is not sent either.
                if (anchorView == null || !anchorView.isShown() || suspended) {
                    return;
                }

                notifyEvent(MediaControllerEvent.ControlsShow);

                // Window setup runs only when not yet showing; later calls just refresh the
                // toolbar, progress and hide timer.
                if (!showing && anchorView != null) {

                    if (pauseButton != null) {
                        pauseButton.requestFocus();
                    }
                    updateWindowLayout();

                    try {
                        // The window is added only when anchorAttached is true and it is not
                        // already added. addedToWindow is set after addView, so a throwing
                        // addView does not count as added.
                        if (anchorAttached && !addedToWindow) {
                            windowManager.addView(MediaController.this, layoutParams);
                            addedToWindow = true;
                        }
                        setVisibility(VISIBLE);

                        SurfaceView surfaceView=(SurfaceView)rootView.findViewById(R.id.surfaceView);
                        surfaceView.setZOrderMediaOverlay(true);
                        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                        showing = true;
                    }catch (Exception e){
                        // A failure is logged and showing stays false, so the next call tries the
                        // setup again.
                        Log.w("MediaController", "could not show controller window", e);
                    }
                }

                // The toolbar and progress are refreshed only while the loading spinner is hidden.
                if(! findViewById(R.id.progressBar).isShown()) {
                    findViewById(R.id.toolbar).setVisibility(VISIBLE);
                    updateProgress();
                }
                updatePauseButton();

                // Runs a progress tick at once; the tick handler removes any queued tick before
                // rescheduling, so only one stays pending.
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

                if (timeout != 0) {
                    // The newest timeout replaces a queued hide; with timeout 0 nothing is
                    // removed, so a hide queued earlier still fires.
                    handler.removeMessages(MSG_HIDE);
                    Message msg = handler.obtainMessage(MSG_HIDE);
                    handler.sendMessageDelayed(msg, timeout);
                }
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Hides regardless of play state and spinner, and keeps show and the progress loop blocked
     * until resume.
     */
    public void suspend() {
        suspended = true;
        doHide(true);
    }

    public void resume() {
        suspended = false;
        show();
    }

    public void hide() {
        doHide(false);
    }

    public void doHide(final boolean ignoreProgress) {
        // A plain hide does nothing while the player is paused, so paused controls stay on screen;
        // this check reads player, which must be set.
        if(! ignoreProgress) {
            if (! player.isPlaying())
                return;
        }

        new Handler(Looper.getMainLooper()).post( new Runnable() {
            @Override public void run() {

                notifyEvent(MediaControllerEvent.ControlsHide);

                // Returns when there is no anchor, or when a plain hide finds the spinner showing;
                // only a hide from suspend ignores the spinner.
                if (anchorView == null || !(ignoreProgress || ! findViewById(R.id.progressBar).isShown())) {
                    return;
                }

                if (showing) {
                    try {
                        // In fullscreen only the toolbar is hidden and showing stays true;
                        // otherwise the whole controller goes GONE.
                        if(fullscreen)
                            findViewById(R.id.toolbar).setVisibility(GONE);
                        else {
                            showing = false;
                            setVisibility(GONE);
                        }
                    } catch (IllegalArgumentException ex) {
                        Log.w("MediaController", "already removed");
                    }
                }
            }
        });
    }

    private String formatTime(int millis) {
        // Example: 3725000 ms gives 3725 s, minutes (3725/60)%60 = 2, hours 1, seconds 5, so
        // "1:02:05"; 65000 ms gives "01:05".
        int seconds = millis / 1000;
        int minutes = (seconds / 60) % 60;
        int hours   = seconds / 3600;

        seconds = seconds % 60;

        // One Formatter is reused; it appends to formatBuilder, so the builder is emptied before
        // each format.
        if (formatter == null) {
            formatBuilder = new StringBuilder();
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        }
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void showLoading() {
        setLoading(true);
    }

    /**
     * Posted to the main looper; showLoading is the same as setLoading(true).
     */
    public void setLoading(final boolean loading) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.progressBar);
                if(view != null){
                    // Returns early when the spinner already has the requested state, so the stall
                    // check on every tick does not keep re-running show or hide.
                    if (view.isShown() && loading) return;
                    if (!view.isShown() && !loading) return;
                    view.setVisibility(loading ? VISIBLE : GONE);
                    progressShowing = loading;
                    // Hiding the spinner also requests a hide, which only acts while playing;
                    // showing it shows the controls with no timeout.
                    if(! loading){
                        hide();
                    }else
                        showWithTimeout(0);
                }
            }
        });
    }

    /**
     * Controls whether updateProgress shows a real seek bar or the elapsed counter; setIsLive
     * writes the same flag.
     */
    public void setCanseek(boolean canSeek) {
        this.canSeek = canSeek;
    }

    /**
     * Returns the player position, or 0 without reading the player when none is set or a drag is
     * running.
     */
    private int updateProgress() {

        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            // Example: position 30000 of duration 120000 gives 1000*30000/120000 = 250; the long
            // product avoids int overflow on long media. Otherwise the bar and times are hidden.
            if(canSeek && duration > 0 && position <= duration) {
               long pos = 1000L * position / duration;
                progressBar.setIndeterminate(false);
                progressBar.setProgress( (int) pos);
                progressBar.setVisibility(VISIBLE);
                endTime.setVisibility(VISIBLE);
                currentTime.setVisibility(VISIBLE);
                line.setVisibility(VISIBLE);
            }else{
                progressBar.setProgress(0);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(INVISIBLE);
                endTime.setVisibility(INVISIBLE);
                currentTime.setVisibility(INVISIBLE);
                line.setVisibility(INVISIBLE);
            }
            // A buffer of 0 to 100 percent becomes 0 to 1000, matching the bar's max.
            int percent = player.getBufferPercentage();
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (endTime != null)
            endTime.setText(formatTime(duration));
        if (currentTime != null)
            currentTime.setText(formatTime(canSeek ? position : stallCount * 1000));

        // Stall detection runs only while playing, so a paused player never triggers the spinner.
        if(player.isPlaying()) {
            if (position != lastPosition) {
                // After bufferRetries is reset to 1, the first position change only uses up the
                // retry, and the second makes the surface background transparent.
                if(bufferRetries > 0)
                    bufferRetries --;
                else
                    findViewById(R.id.surfaceView).setBackgroundColor(0x00000000);
                player.getSelf().setBuffering(false);
                lastUpdateCount = updateCount;
                stallCount ++;
            }
            // position has not moved for more than three updates
            if (updateCount - lastUpdateCount > 3) {
                showLoading();
            } else {
                setLoading(false);
            }
        }
        lastPosition = position;
        updateCount ++;
        return position;
    }

    Runnable clearFlagsTask = new Runnable() {
        @Override
        public void run() {
            if(fullscreen){
                layoutParams.flags &= ~ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                windowManager.updateViewLayout(MediaController.this, layoutParams);
            }

            }
    };


    /**
     * Read by updateWindowLayout, hide, the Back key handlers, surfaceChanged and
     * toggleFullscreen.
     */
    Boolean fullscreen = false;
    Boolean savedNoStatusFlag = true;// status bar state before toggleFullscreen called
    Boolean savedPortrait = false;// screen orientation state before toggleFullscreen called
    Boolean savedFlagB = false;
    int savedOrientation = -1; //  screen orientation before toggleFullscreen called

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (toolbar.isShown() || pauseButton.isShown()) {
                    hide();
                } else {
                    showWithTimeout(DEFAULT_TIMEOUT);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }

        // The event is also sent to the anchor's Activity with the anchor's on-screen offset added
        // to its coordinates, so content under the overlay still gets touches.
        if(anchorView != null){
            Context context = anchorView.getContext();
            if(context instanceof Activity) {
                Activity activity = (Activity) anchorView.getContext();
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                ev.setLocation(ev.getX() + location[0], ev.getY() + location[1]);
                activity.dispatchTouchEvent(ev);
            }
        }
        // Always consumed, so parent views never handle it.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showWithTimeout(DEFAULT_TIMEOUT);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(fullscreen && (keyCode ==  KeyEvent.KEYCODE_BACK)) {
            toggleFullscreen();
            return true;
        }
        return false;
    }

    private TextView line;
    private SeekBar progressBar;
    private TextView endTime;
    private TextView currentTime;
    private View toolbar;
    /**
     * Switches fullscreen and restarts the auto-hide timer.
     */
    private final View.OnClickListener zoomClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            toggleFullscreen();
            showWithTimeout(DEFAULT_TIMEOUT);
        }
    };
    /**
     * Replaces the pause overlay's content without changing its visibility; togglePlayPause
     * reveals it on pause when it has a child.
     */
    public void showPauseAdv(View view) {
        pauseAdvLayout.removeAllViews();
        Log.i("livesdk", "addPauseAdv");
        pauseAdvLayout.addView(view);
    }

    public void hidePauseAdv(){
        pauseAdvLayout.setVisibility(GONE);
    }

    private final View.OnClickListener pauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            togglePlayPause();
            showWithTimeout(DEFAULT_TIMEOUT);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first down event of a press counts, so auto-repeat does not flip play/pause
        // again and again.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                showWithTimeout(DEFAULT_TIMEOUT);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Acts only when paused; both loading calls are posted, so they run on the main looper
            // after player.start returns.
            if (uniqueDown && !player.isPlaying()) {
                showLoading();
                player.start();
                setLoading(false);
                updatePauseButton();
                showWithTimeout(DEFAULT_TIMEOUT);
            }
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            // Stop and pause behave the same: both pause a playing player.
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePauseButton();
                showWithTimeout(DEFAULT_TIMEOUT);
            }
            result = true;
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(fullscreen && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                toggleFullscreen();
                result = true;
            }
        }

        // Only unhandled keys are forwarded; Back outside fullscreen is forwarded too.
        if(result == false && anchorView != null) {
            Context context = anchorView.getContext();
            if(context instanceof Activity)
                ((Activity)anchorView.getContext()).dispatchKeyEvent(event);
        }
        return result == false ? super.dispatchKeyEvent(event) : result;
    }

    /**
     * Inverts the flag so the toggle lands on the requested state: setFullscreen(true) sets
     * fullscreen to false, and the toggle then enters fullscreen.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = !fullscreen;
        toggleFullscreen();
    }

    /**
     * Every branch uses player, pauseAdvLayout, zoomButton and the surface view, so setMediaPlayer
     * and setAnchorView must have run first.
     */
    void toggleFullscreen() {
        if (! fullscreen) {
            if(anchorView != null) {
                Context context = anchorView.getContext();
                if(context instanceof Activity) {
                    Activity activity = (Activity) anchorView.getContext();
                    // savedNoStatusFlag is true when the Activity had no FLAG_FULLSCREEN, so
                    // leaving clears the flag only if entering added it.
                    savedNoStatusFlag = ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Saves the requested orientation and whether the screen is portrait before
                    // forcing landscape.
                    savedOrientation = activity.getRequestedOrientation();
                    savedPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            // The pause overlay grows to 450x250 dp in fullscreen and returns to 260x150 dp on
            // exit.
            pauseAdvLayout = (RelativeLayout) findViewById(R.id.layout_pauseadv);
            RelativeLayout.LayoutParams advParams = (RelativeLayout.LayoutParams) pauseAdvLayout.getLayoutParams();
            advParams.height = MediaController.dpToPx(context,250);
            advParams.width = MediaController.dpToPx(context,450);
            pauseAdvLayout.setLayoutParams(advParams);

            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            // Tapping the video surface in fullscreen shows the controls.
            surfaceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWithTimeout(DEFAULT_TIMEOUT);
                }
            });
            // The player now renders into the controller's own SurfaceView, which covers the
            // display once the window is resized.
            player.setDisplay(((SurfaceView) findViewById(R.id.surfaceView)).getHolder());
            surfaceView.setBackgroundColor(0x00000000);

            // Set before updateWindowLayout so it takes the full-display branch.
            fullscreen = true;

            findViewById(R.id.surfaceView).setVisibility(View.GONE);
            findViewById(R.id.surfaceView).setVisibility(View.VISIBLE);

            zoomButton.setImageResource(R.drawable.junshi_zoom_in);

            updateWindowLayout();

            // Fits the player view's measured shape inside the screen: an 800x600 view (1.33) on
            // 1920x1080 (1.78) becomes 1440x1080, and a 1000x400 view (2.5) becomes 1920x768.
            int videoWidth = player.getSelf().getMeasuredWidth();
            int videoHeight = player.getSelf().getMeasuredHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            int width;
            int height;
            float videoRatio = (float) videoWidth / videoHeight;
            float screenRatio = (float) screenWidth / screenHeight;
            if (videoRatio > screenRatio) {
                width = screenWidth;
                height = (int) ((double) width / videoRatio);
            } else {
                height = screenHeight;
                width = (int) ((double) height * videoRatio);
            }
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

            videoParams.width = width;
            videoParams.height = height;
            surfaceView.setLayoutParams(videoParams);

            // The anchor takes focus so its key listener, this controller, receives Back while
            // fullscreen.
            requestFocus();
            anchorView.requestFocus();

            notifyEvent(MediaControllerEvent.EnterFullScreen);
        } else {
            if (anchorView != null && anchorView.getContext() instanceof Activity) {
                Activity activity = (Activity) anchorView.getContext();
                // FLAG_FULLSCREEN is cleared only if the Activity did not have it before entering.
                if(savedNoStatusFlag && anchorView != null) {
                    Context context = anchorView.getContext();
                    if(context instanceof Activity) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                }
                // The last request wins, so the Activity ends on the saved orientation; the
                // default -1 is SCREEN_ORIENTATION_UNSPECIFIED.
                if(savedPortrait) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                Log.d("MediaController ex", "last ori:" + savedOrientation);
                activity.setRequestedOrientation(savedOrientation);
            }

            // Detaches the player from the controller's surface before the window shrinks back
            // over the anchor.
            player.setDisplay(null);
            pauseAdvLayout = (RelativeLayout) findViewById(R.id.layout_pauseadv);
            RelativeLayout.LayoutParams advParams = (RelativeLayout.LayoutParams) pauseAdvLayout.getLayoutParams();
            advParams.height = MediaController.dpToPx(context,150);
            advParams.width = MediaController.dpToPx(context,260);
            pauseAdvLayout.setLayoutParams(advParams);

            findViewById(R.id.surfaceView).setBackgroundColor(0x00000000);

            fullscreen = false;

            zoomButton.setImageResource(R.drawable.junshi_zoom_out);

            updateWindowLayout();

            // Puts FLAG_NOT_FOCUSABLE back and pushes the resized parameters to the window.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(this, layoutParams);
            findViewById(R.id.surfaceView).setVisibility(View.GONE);
            findViewById(R.id.surfaceView).setVisibility(View.VISIBLE);

            notifyEvent(MediaControllerEvent.ExitFullScreen);
        }
    }

    // 转换成像素
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 250 dp at density 2.75 gives
        // 687.5 + 0.5 = 688.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Does nothing before the views are bound; while paused the toolbar is forced visible only at
     * position 0, i.e. before playback has started.
     */
    private void updatePauseButton() {
        if (rootView == null || pauseButton == null) {
            return;
        }
        if (player.isPlaying()) {
            pauseButton.setImageResource(R.drawable.junshi_pause);
            toolbar.setVisibility(VISIBLE);
        } else {
            pauseButton.setImageResource(R.drawable.junshi_play);
            if (player.getCurrentPosition() == 0) {
                toolbar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Pausing reveals the pause overlay only when showPauseAdv gave it content; starting hides it
     * and clears the surface background.
     */
    private void togglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
            if(pauseAdvLayout.getChildCount() > 0)
                pauseAdvLayout.setVisibility(VISIBLE);
        } else {
            player.start();
            pauseAdvLayout.setVisibility(GONE);
            findViewById(R.id.surfaceView).setBackgroundColor(0x00000000);
        }
        updatePauseButton();
    }

    /**
     * Drags map per-mille progress back to milliseconds and seek live on every change.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            showWithTimeout(3600000); // force to stay visible while dragging
            dragging = true;
            // Stops the tick loop so updateProgress cannot move the thumb under the finger.
            handler.removeMessages(MSG_SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            // Long arithmetic: a one-hour duration of 3600000 ms times 1000 exceeds the int range.
            // Example: progress 250 of 120000 ms seeks to 30000.
            long newposition = (long)player.getDuration() * progress / 1000;
            player.seekTo((int) newposition);
            if (currentTime != null)
                currentTime.setText(formatTime( (int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Ends the drag, shows the usual timeout again and restarts the tick loop that
            // onStartTrackingTouch stopped.
            dragging = false;
            updatePauseButton();
            showWithTimeout(DEFAULT_TIMEOUT);
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    StringBuilder formatBuilder;
    Formatter formatter;

    @Override
    public boolean onInfo(MediaPlayer m, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.d("MediaController", "BUFFER START");
                setLoading(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.d("MediaController", "BUFFER END");
                setLoading(false);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                updatePauseButton();
                setLoading(false);
                updateCount = 0;
                break;
        }

        // Returns true for every code, marking the info as handled.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(fullscreen) {
            findViewById(R.id.surfaceView).setBackgroundColor(
                    0xff000000);
            bufferRetries = 1;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Live streams cannot seek, so they get the elapsed counter instead of a seek bar.
     */
    public void setIsLive(boolean isLive) {
        canSeek = ! isLive;
    }

    public void setMediaControllerEventListener(MediaControllerEventListener mediaControllerEventListener) {
        eventListener = mediaControllerEventListener;
    }

    MediaControllerEventListener eventListener = null;

    /**
     * Calls the listener on the caller's thread: the main looper for show and hide, and whichever
     * thread runs toggleFullscreen.
     */
    void notifyEvent(MediaControllerEvent event) {
        if(eventListener != null)
            eventListener.onEvent(event);
    }


    public interface MediaControllerEventListener {
        void onEvent(MediaControllerEvent event);
    }
}
