/*
 * Ties a video view to a live room: joining a room starts a polling helper whose events choose the
 * stream and the poster, while the player's own callbacks and the media controller's events are
 * mapped onto one Event set that goes to the host's EventCallback. joinRoom stops any earlier
 * helper before creating a new one that is bound to an API controller built from the current base
 * URL. A LiveStart event fetches the room's play address and loads its HLS URI. LiveStop stops
 * playback, and RoomInfo reports Ready and loads the room picture as the poster, with each view
 * change posted to the main looper.
 */
package com.renravia.liveplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Toast;

import com.renravia.cameralive.LiveRoomPlayerHelper;
import com.renravia.cameralive.ServerApiController;
import com.renravia.cameralive.service.ServerAPI;
import com.renravia.cameralive.service.ServerAPIService;
import com.renravia.cameralive.service.model.server.LiveRoomGetResponse;
import com.renravia.cameralive.service.model.server.PlayAddressResponse;
import com.renravia.cameralive.service.model.server.base.Const;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LiveVideoView extends VideoView  implements LiveRoomPlayerHelper.EventCallback{
    /**
     * Kept so the LiveStart handler can request the play address for the room that was joined
     * last.
     */
    long roomId = 0;
    /**
     * Read only when a play address arrives, so changing it after joinRoom still affects the next
     * LiveStart.
     */
    boolean autoplay = false;
    /**
     * At most one helper is kept; joinRoom stops and replaces it.
     */
    LiveRoomPlayerHelper playerHelper = null;
    ServerApiController apiController = null;
    /**
     * Read by getApi each time a controller is built; joinRoomWithHost overwrites it.
     */
    String apiBaseUrl = "http://liveapi.example";
    EventCallback eventCallback = null;

    public LiveVideoView(Context context) {
        super(context);
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventCallback(EventCallback callback) {
        eventCallback = callback;
    }

    /**
     * Returns the host callback's answer, or false when no callback is set, so onPlay reports
     * false to the base view when nobody listens.
     */
    boolean fireEvent(Event event, Object param) {
        if (eventCallback != null) {
            return eventCallback.onLiveVideoEvent(event, param);
        }
        return false;
    }

    /**
     * LiveWillStart and LiveWillStop come from room polling before playback changes, while
     * LiveDidStart and LiveDidStop come from the player itself.
     */
    public enum Event{
        LiveWillStart,
        LiveWillStop,
        LiveDidStart,
        LiveDidStop,
        Pause,
        Play,
        BufferBegin,
        BufferFinish,
        Error,
        ControlsHide,
        ControlsShow,
        Ready,
        EnterFullScreen,
        ExitFullScreen
    }

    public interface EventCallback {
        boolean onLiveVideoEvent(Event event, Object param);
    }

    /**
     * Builds a fresh controller on every call from the current apiBaseUrl, two empty strings and
     * the view's context, and overwrites the field with it.
     */
    public ServerApiController getApi() {
        apiController = new ServerApiController(new ServerAPI(apiBaseUrl), "", "", getContext());

        return apiController;
    }

    @Override
    public void notifyEvent(MediaController.MediaControllerEvent event) {
        // Only these four controller events are forwarded; any other value is dropped.
        switch (event){
            case ControlsHide:
                fireEvent(Event.ControlsHide, null);
                break;
            case ControlsShow:
                fireEvent(Event.ControlsShow, null);
                break;
            case EnterFullScreen:
                fireEvent(Event.EnterFullScreen, null);
                break;
            case ExitFullScreen:
                fireEvent(Event.ExitFullScreen, null);
                break;
        }
    }

    @Override
    void initVideoView() {
        super.initVideoView();
    }

    @Override
    boolean onPlay() {
        return fireEvent(Event.Play, null);
    }

    @Override
    void onCompletion(MediaPlayer player) {
        fireEvent(Event.LiveDidStop, null);
    }

    @Override
    void onError(MediaPlayer mp, int what, int extra) {
        fireEvent(Event.Error, null);
    }

    @Override
    void onInfo(MediaPlayer mp, int what, int extra) {
        // Info codes other than the three handled below send nothing to the host.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                fireEvent(Event.BufferBegin, null);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                fireEvent(Event.BufferFinish, null);
                break;
            // first video frame rendered
            case 3:
                fireEvent(Event.LiveDidStart, null);
                break;
        }
    }

    @Override
    void onPaused() {
        fireEvent(Event.Pause, null);
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    /**
     * The base URL is set before joinRoom runs, so the controller that joinRoom builds through
     * getApi points at the new host.
     */
    public void joinRoomWithHost(long roomId, String apiHost) {
        apiBaseUrl = apiHost;
        apiController = null;

        this.joinRoom(roomId);
    }

    public void joinRoom(long roomId) {
        this.roomId = roomId;

        // Stopping the old helper first keeps a previous room's poller from still delivering
        // events to this view.
        if (playerHelper != null) {
            playerHelper.stopPolling();
            playerHelper = null;
        }

        // If creating or starting the helper throws, the stack trace is printed and the host gets
        // Event.Error instead of an exception.
        try {
            this.playerHelper = new LiveRoomPlayerHelper(roomId, getApi());
            playerHelper.setEventCallback(this);
            playerHelper.startPolling(5, false);
        } catch (Exception e) {
            e.printStackTrace();
            fireEvent(Event.Error, null);
        }
    }

    @Override
    public void onEvent(LiveRoomPlayerHelper.Event e, Object param) {
        if (e == LiveRoomPlayerHelper.Event.LiveStart) {
            fireEvent(Event.LiveWillStart, null);

            // LiveWillStart has already fired before this request; its answer arrives later
            // through the callback below.
            playerHelper.getPlayAddress(roomId, 0, new ServerAPIService.ServerAPICallback<PlayAddressResponse>() {
                @Override
                public void onResult(final PlayAddressResponse response, CallbackStatus status, String errDesc) {
                    // Success means a non-null response whose result equals the ordinal of Succed;
                    // a null response or any other result takes the error branch.
                    if (response != null && response.getResult() == Const.ServiceResult.Succed.ordinal()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // This only loads the URI; playback starts here only when autoplay
                                // is set, otherwise the host must start it.
                                setVideoURIOnly(Uri.parse(response.getHls()));

                                if (autoplay) {
                                    startPlayback();
                                }
                            }
                        });
                    } else {
                        // A missing play address is reported as a plain Error; a refused one (a
                        // room with a password, a full room) also shows the result's message.
                        if (response != null) {
                            // The message is looked up before posting, so the runnable captures
                            // only a final string.
                            final String message = Const.getServiceResultName(response.getResult());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Unlike the toast, Error is fired directly on the thread that delivered
                        // the callback, not posted to the main looper.
                        fireEvent(Event.Error, null);
                    }
                }
            });
        } else if (e == LiveRoomPlayerHelper.Event.LiveStop) {
            // LiveWillStop is fired before the stop is posted, so the host hears it before
            // playback actually stops.
            fireEvent(Event.LiveWillStop, null);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            });
        } else if (e == LiveRoomPlayerHelper.Event.RoomInfo) {
            // Ready fires before the cast below, even when param is null.
            fireEvent(Event.Ready, null);

            LiveRoomGetResponse room = (LiveRoomGetResponse) param;
            if (room != null) {

                final String roomPic = room.getRoomPic();

                if (roomPic != null && roomPic.length() > 0) {

                    // The picture is fetched on a new thread because opening a URL stream is
                    // network I/O, which Android does not allow on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                BitmapFactory.Options o = new BitmapFactory.Options();
                                // Decodes at half width and half height, so an 800x600 picture
                                // becomes a 400x300 bitmap.
                                o.inSampleSize = 2;
                                final Bitmap bmp;
                                InputStream in = (new URL(roomPic)).openStream();
                                // The finally block closes the stream even when decoding throws.
                                try {
                                    bmp = BitmapFactory.decodeStream(in, null, o);
                                } finally {
                                    in.close();
                                }
                                final BitmapDrawable bd = new BitmapDrawable(getResources(), bmp);

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The poster is set on the main thread because the view
                                        // may only be changed there.
                                        setPoster(bd);
                                    }
                                });
                            } catch (IOException e) {
                                // A failed download or decode is only printed, and the poster is
                                // left as it was.
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            }

        }
    }
}
