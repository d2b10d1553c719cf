/*
 * Tracks one live room on the server and turns its state into Event callbacks for a player UI.
 * startPolling first fetches the room info, then, unless the room is already live, starts a Timer
 * whose task requests the room status every interval seconds. Each status reply comes back to
 * onResult, which reads a bitmask to decide which events to dispatch. A generation counter that
 * stopPolling increments under the instance lock stops a late room-info reply from starting a
 * timer after polling was stopped or restarted. Separate helpers fetch play addresses and start a
 * VideoPlayer on the chosen protocol.
 */
package com.renravia.cameralive;

import com.renravia.VideoPlayer;
import com.renravia.cameralive.service.ServerAPIService;
import com.renravia.cameralive.service.model.server.LiveRoomGetResponse;
import com.renravia.cameralive.service.model.server.PlayAddressResponse;
import com.renravia.cameralive.service.model.server.RoomStatusResponse;
import com.renravia.cameralive.service.model.server.base.Const;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * play live stream helper class.
 * multi instance enabled, one instance handle only one live room.
 *
 */
public class LiveRoomPlayerHelper implements ServerAPIService.ServerAPICallback<RoomStatusResponse> {
    final int pollIntervalSeconds = 5;

    long roomId = 0;

    ServerApiController apiController = null;

    /**
     * events of the live room
     */
    public enum Event {
        NeedPassword,
        RoomInfo,
        LiveStart,
        LiveStop,
        PlayCountChange,
        CommendCountChange,
        NewComment
    }

    /**
     * stream protocol type
     */
    public enum StreamType {
        Rtmp,
        Hls,
        Rtsp
    }

    /**
     * event callback for the live room
     */
    public interface EventCallback {
        void onEvent(Event event, Object data);
    }

    EventCallback eventCallback = null;

    /**
     * constructor

     * @param liveRoomId room id
     * @param controller the controller
     */
    public LiveRoomPlayerHelper(long liveRoomId, ServerApiController controller) throws Exception {
        // The fields are assigned before validation; a room id of zero or less, or a null
        // controller, makes the constructor throw.
        this.roomId = liveRoomId;
        this.apiController = controller;
        if (this.roomId <= 0 || controller == null)
            throw new Exception("parameters error.");
    }

    @Override
    public void onResult(RoomStatusResponse result, ServerAPIService.ServerAPICallback.CallbackStatus status, String errorInfo) {
        // Only successful replies are handled. The type byte is a bitmask: 1 means status, 2
        // commend count, 4 play count and 8 new comment. For example, type 5 dispatches a status
        // event and then PlayCountChange.
        if (result != null && result.getResult() == Const.ServiceResult.Succed.ordinal()) {
            byte type = result.getType();
            if ((type & 1) != 0) {
                // Wait and Vod both map to LiveStop, Live maps to LiveStart, and any other status
                // dispatches nothing.
                if (result.getLiveStatus() == Const.RoomStatus.Wait.ordinal() ||
                        result.getLiveStatus() == Const.RoomStatus.Vod.ordinal()) {
                    dispatchEvent(Event.LiveStop, null);
                } else {
                    if (result.getLiveStatus() == Const.RoomStatus.Live.ordinal()) {
                        // When stopOnLive was requested, the timer is cancelled before LiveStart
                        // goes out, so the listener gets no further status polls.
                        if (stopOnLive)
                            this.stopPolling();
                        dispatchEvent(Event.LiveStart, null);
                    }
                }
            }
            if ((type & 4) != 0) {
                dispatchEvent(Event.PlayCountChange, result.getPlayCount());
            }
            if ((type & 2) != 0) {
                dispatchEvent(Event.CommendCountChange, result.getCommendNum());
            }
            if ((type & 8) != 0) {
                dispatchEvent(Event.NewComment, null);
            }
        }
    }

    public void setEventCallback(EventCallback callback) {
        this.eventCallback = callback;
    }

    void dispatchEvent(Event event, Object data) {
        // Copies the callback into a local so that a concurrent setEventCallback(null) cannot
        // clear it between the check and the call.
        EventCallback callback = LiveRoomPlayerHelper.this.eventCallback;
        if (callback != null) {
            callback.onEvent(event, data);
        }
    }

    /**
     * start polling the status. STOP after LIVE received.
     *
     * @param interval in seconds
     */
    public void startPolling(final int interval, final boolean stopOnLive) {
        // Cancels any running timer and bumps the generation, and the new generation is captured
        // for the reply below to compare against.
        this.stopPolling();
        this.stopOnLive = stopOnLive;
        final int generation = this.pollGeneration;
        this.apiController.getLiveRoom(this.roomId, new ServerAPIService.ServerAPICallback<LiveRoomGetResponse>() {
            @Override
            public void onResult(LiveRoomGetResponse result, ServerAPIService.ServerAPICallback.CallbackStatus status, String errorInfo) {
                int room_res = Const.ServiceResult.Error.ordinal();
                int room_sta = Const.RoomStatus.Wait.ordinal();
                // A null reply is treated as an Error result with Wait status, so RoomInfo is
                // dispatched with null and polling still starts.
                if (result != null) {
                    room_res = result.getResult();
                    room_sta = result.getStatus();
                }
                if (room_res == Const.ServiceResult.RoomIsNoPublic.ordinal()) {
                    LiveRoomPlayerHelper.this.dispatchEvent(Event.NeedPassword, null);
                }
                LiveRoomPlayerHelper.this.dispatchEvent(Event.RoomInfo, result);

                boolean needPolling = true;
                if (room_sta == Const.RoomStatus.Live.ordinal()) {
                    needPolling = false;
                    LiveRoomPlayerHelper.this.dispatchEvent(Event.LiveStart, null);
                }

                synchronized (LiveRoomPlayerHelper.this) {
                    // The timer starts only if no stopPolling or newer startPolling has run since
                    // this request was sent. The period is interval * 1000 ms (5 gives 5000 ms),
                    // and the first poll runs at once.
                    if (needPolling && generation == LiveRoomPlayerHelper.this.pollGeneration) {
                        LiveRoomPlayerHelper.this.pollTimer = new Timer();
                        LiveRoomPlayerHelper.this.statusTask = new StatusSignTimerTask();
                        LiveRoomPlayerHelper.this.pollTimer.schedule(
                                LiveRoomPlayerHelper.this.statusTask,
                                0, interval * 1000);
                    }
                }
            }
        });
    }

    /**
     * start live signing
     */
    public void start() {
        // Uses stopOnLive = false, so status polling continues after the room goes live.
        this.startPolling(pollIntervalSeconds, false);
    }

    /**
     * stop live signing
     */
    public void stopPolling() {
        synchronized (this) {
            this.pollGeneration++;
            if (this.pollTimer != null) {
                this.pollTimer.cancel();
                this.pollTimer = null;
            }
        }
    }

    /**
     * Volatile because startPolling reads it without holding the lock that guards its increments.
     */
    volatile int pollGeneration = 0;

    Timer pollTimer = null;
    StatusSignTimerTask statusTask = null;
    boolean stopOnLive = true;

    class StatusSignTimerTask extends TimerTask {
        @Override
        public void run() {
            if (apiController != null) {
                // Passes this helper as the callback, so each status reply lands in onResult.
                apiController.getRoomStatus(roomId, LiveRoomPlayerHelper.this);
            }
        }
    }

    /**
     * get the play address list
     * @param roomId room id
     */
    public void getPlayAddress(long roomId, long recordId, final ServerAPIService.ServerAPICallback<PlayAddressResponse> callback) {
        // A recordId above 0 requests a Vod address; 0 or less requests a Live one. The roomId
        // argument is used instead of the field.
        this.apiController.getPlayAddress(roomId, recordId,
                recordId > 0 ? Const.PlayType.Vod : Const.PlayType.Live, callback);
    }

    /**
     * get the play address and play the stream of the given type
     * @param roomId room id
     */
    public void playStream(long roomId, long recordId, final VideoPlayer player, final StreamType streamType) {
        this.apiController.getPlayAddress(roomId, recordId,
                recordId > 0 ? Const.PlayType.Vod : Const.PlayType.Live,
                new ServerAPIService.ServerAPICallback<PlayAddressResponse>() {
            @Override
            public void onResult(PlayAddressResponse result, ServerAPIService.ServerAPICallback.CallbackStatus status, String errorInfo) {
                // On a failed or null reply the player is not started. Otherwise the URL for the
                // requested protocol is passed to playFile.
                if (result != null && result.getResult() == Const.ServiceResult.Succed.ordinal()) {
                    switch (streamType) {
                        case Rtsp:
                            player.playFile(result.getRtsp());
                            break;
                        case Hls:
                            player.playFile(result.getHls());
                            break;
                        case Rtmp:
                            player.playFile(result.getRtmp());
                            break;
                    }
                }
            }
        });
    }
}
