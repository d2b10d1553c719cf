/*
 * Wraps a MediaPlayer in a SurfaceView and tracks two states: currentState, what the player has
 * reached, and targetState, what the caller asked for. openVideo builds a new player and prepares
 * it asynchronously, and preparedListener starts it only if start was requested in the meantime.
 * The player draws on displayHolder when one is set, else on this view's own surface, and
 * setDisplay re-routes it whenever either changes. A MediaController over the view drives playback
 * through the MediaPlayerControl methods, while subclasses override the package hooks to react to
 * completion, errors, info and pauses.
 */
package com.renravia.liveplayersdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Plays one address through MediaPlayer on this surface, with a MediaController window over it.
 * Subclasses get the player's events through the package hooks (onPlay, onInfo, ...).
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {
    /**
     * Only ERROR, IDLE and PREPARING make isInPlaybackState false; every other state lets control
     * calls reach the player.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_COMPLETED = 5;

    /**
     * The address to play; openVideo does nothing while it is null.
     */
    Uri uri;
    MediaPlayer mediaPlayer;
    MediaController mediaController;
    /**
     * This view's own surface, set in surfaceCreated and cleared in surfaceDestroyed.
     */
    SurfaceHolder surfaceHolder;
    // holder given by setDisplay (the controller's full-screen surface), null for this view's own
    SurfaceHolder displayHolder;
    /**
     * An extra listener, called after the onInfo hook, for callers that do not subclass.
     */
    MediaPlayer.OnInfoListener onInfoListener;
    int currentState = STATE_IDLE;
    int targetState = STATE_IDLE;
    /**
     * The last percent from bufferingListener; openVideo resets it to 0 for each new player.
     */
    int bufferPercentage;
    boolean buffering;

    public VideoView(Context context) {
        super(context);
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    void initVideoView() {
        // Registers for surface callbacks so surfaceHolder follows the surface's life and the
        // player follows it.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mediaController = new MediaController(getContext());
        mediaController.setMediaPlayer(this);
        mediaController.setMediaControllerEventListener(new MediaController.MediaControllerEventListener() {
            @Override
            public void onEvent(MediaController.MediaControllerEvent event) {
                notifyEvent(event);
            }
        });
        mediaController.setAnchorView(this);
    }

    /** Returning true holds playback back; start() then does nothing. */
    boolean onPlay() {
        return false;
    }

    void onCompletion(MediaPlayer player) {
    }

    void onError(MediaPlayer mp, int what, int extra) {
    }

    void onInfo(MediaPlayer mp, int what, int extra) {
    }

    void onPaused() {
    }

    /**
     * Receives every controller event through the listener set in initVideoView; it is empty here
     * so that subclasses can override it.
     */
    public void notifyEvent(MediaController.MediaControllerEvent event) {
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Sets the address without opening it; startPlayback or start opens it. */
    public void setVideoURIOnly(Uri uri) {
        // A running player keeps playing the old address until it is reopened by startPlayback,
        // start after a stop, or openVideo.
        this.uri = uri;
    }

    public void setVideoURI(Uri uri) {
        setVideoURIOnly(uri);
        openVideo();
    }

    /** Plays the current address from its start. */
    public void startPlayback() {
        // Releasing first leaves mediaPlayer null, so start falls into openVideo and prepares a
        // fresh player.
        stopPlayback();
        start();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Both states are reset, so isInPlaybackState is false and getDuration returns -1 until a
        // new player is prepared.
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /** Stops playback and forgets the address. */
    public void release() {
        stopPlayback();
        // With the address gone, a later start opens nothing until a new address is set.
        uri = null;
    }

    public void setPoster(Drawable poster) {
        // The poster is the view background; infoListener clears it once video rendering starts.
        setBackground(poster);
    }

    public void setBuffering(boolean buffering) {
        // Only a change from true to false counts. True then false fires onInfo with
        // BUFFERING_END, while false then false fires nothing.
        boolean ended = this.buffering && !buffering;
        this.buffering = buffering;
        if (ended) {
            // This reaches the subclass hook only, not onInfoListener, and passes the current
            // mediaPlayer, which may be null.
            onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    }

    public void setCanSeek(boolean canSeek) {
        mediaController.setCanseek(canSeek);
    }

    public void setFullscreen(boolean fullscreen) {
        if (mediaController.fullscreen != fullscreen) {
            mediaController.setFullscreen(fullscreen);
        }
    }

    /** Shows the view over the video in the controller's pause area. */
    public void addOverlayView(View view) {
        mediaController.showPauseAdv(view);
    }

    /** Puts the video back on this view's own surface, e.g. after leaving full screen. */
    public void refreshPlayer() {
        // Clearing displayHolder makes setDisplay fall back to surfaceHolder.
        setDisplay(null);
        requestLayout();
    }

    public void setActive(boolean active) {
        if (active) {
            mediaController.resume();
        } else {
            mediaController.suspend();
        }
    }

    void openVideo() {
        if (uri == null) {
            return;
        }
        // Releases any old player first, which also resets both states to IDLE.
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        // Listeners are attached before setDataSource and prepareAsync so that no callback from
        // the new player is missed.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        bufferPercentage = 0;
        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // Attaches displayHolder if set, else surfaceHolder. surfaceHolder may still be null
            // before the surface exists, and surfaceCreated attaches it later.
            setDisplay(displayHolder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync returns; a throw above skips this and goes to
            // errorListener instead.
            currentState = STATE_PREPARING;
            mediaController.showLoading();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            // Reuses the error path, so the state becomes ERROR and the onError hook runs as for a
            // player-reported error.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * True in PREPARED, PLAYING, PAUSED or COMPLETED, that is, once preparation finished with no
     * error or stop since.
     */
    boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            currentState = STATE_PREPARED;
            mediaController.setEnabled(true);
            // Starts only if start was called while preparing. After setVideoURI alone,
            // targetState is IDLE, so the player waits in PREPARED.
            if (targetState == STATE_PLAYING) {
                mp.start();
                currentState = STATE_PLAYING;
                mediaController.show();
            }
        }
    };

    final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // COMPLETED still passes isInPlaybackState, so start calls mediaPlayer.start again on
            // the same player.
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            VideoView.this.onCompletion(mp);
        }
    };

    final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // ERROR fails isInPlaybackState and the player is not null, so start alone does not
            // retry; startPlayback or setVideoURI must reopen.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            VideoView.this.onError(mp, what, extra);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                buffering = true;
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                buffering = false;
            } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // The first frame has been drawn, so the poster background is removed.
                setBackground(null);
            }
            VideoView.this.onInfo(mp, what, extra);
            if (onInfoListener != null) {
                onInfoListener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a touch-down while a player is ready shows the controls, and the event still gets
        // the default handling.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState()) {
            mediaController.show();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Records the new surface, then re-attaches so that a player opened without a surface
        // starts drawing on it.
        surfaceHolder = holder;
        setDisplay(displayHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Detaches the player from the destroyed surface unless displayHolder is in use.
        setDisplay(displayHolder);
    }

    @Override
    public void setDisplay(SurfaceHolder surface) {
        // Remembered so that openVideo and the surface callbacks reapply it to any later player.
        displayHolder = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surface != null ? surface : surfaceHolder);
        }
    }

    @Override
    public void start() {
        // A subclass that returns true from onPlay blocks the start entirely, leaving targetState
        // unchanged.
        if (onPlay()) {
            return;
        }
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        } else if (mediaPlayer == null) {
            openVideo();
        }
        // This must come after openVideo, whose stopPlayback would otherwise leave targetState at
        // IDLE.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // targetState becomes PAUSED even when nothing was playing, so a player still preparing
        // will not auto-start.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            onPaused();
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        // Seeks requested before preparation are dropped, not queued.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Returns 0 with no player; otherwise the last reported percent, even while preparing.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public VideoView getSelf() {
        return this;
    }
}
