/*
 * Turns each app-level server operation into one asynchronous call. A method fills a request
 * entity from its arguments and names the matching ServerAPI.Service endpoint. It then passes
 * both, the expected response class and the caller's callback to requestJson, or to requestForm
 * for the picture upload. The controller is itself the service (apiService is this), so the
 * constructor runs init with the context, token and tenant before any request can be made. Only
 * getRoomStatus keeps state between calls, and only buildPlayUrl computes its result locally
 * instead of calling the server.
 */
package com.renravia.cameralive;

import android.content.Context;
import android.util.Base64;

import com.renravia.cameralive.service.IServerAPI;
import com.renravia.cameralive.service.ServerAPI;
import com.renravia.cameralive.service.ServerAPIService;
import com.renravia.cameralive.service.model.server.AgentInfoResponse;
import com.renravia.cameralive.service.model.server.DeleteLiveRequest;
import com.renravia.cameralive.service.model.server.DeleteLiveResponse;
import com.renravia.cameralive.service.model.server.EncoderResultResponse;
import com.renravia.cameralive.service.model.server.LiveRoomCreateRequest;
import com.renravia.cameralive.service.model.server.LiveRoomCreateResponse;
import com.renravia.cameralive.service.model.server.LiveRoomDeleteRequest;
import com.renravia.cameralive.service.model.server.LiveRoomDeleteResponse;
import com.renravia.cameralive.service.model.server.LiveRoomDiscussCreateRequest;
import com.renravia.cameralive.service.model.server.LiveRoomDiscussCreateResponse;
import com.renravia.cameralive.service.model.server.LiveRoomDiscussDeleteRequest;
import com.renravia.cameralive.service.model.server.LiveRoomDiscussListRequest;
import com.renravia.cameralive.service.model.server.LiveRoomDiscussListResponse;
import com.renravia.cameralive.service.model.server.LiveRoomGetRequest;
import com.renravia.cameralive.service.model.server.LiveRoomGetResponse;
import com.renravia.cameralive.service.model.server.LiveRoomListRequest;
import com.renravia.cameralive.service.model.server.LiveRoomListResponse;
import com.renravia.cameralive.service.model.server.LiveRoomUpdateRequest;
import com.renravia.cameralive.service.model.server.LiveRoomUpdateResponse;
import com.renravia.cameralive.service.model.server.LogoutRequest;
import com.renravia.cameralive.service.model.server.LogoutResponse;
import com.renravia.cameralive.service.model.server.NoticeResponse;
import com.renravia.cameralive.service.model.server.PlayAddressRequest;
import com.renravia.cameralive.service.model.server.PlayAddressResponse;
import com.renravia.cameralive.service.model.server.RecordUpdateRequest;
import com.renravia.cameralive.service.model.server.RoomConnectionRequest;
import com.renravia.cameralive.service.model.server.RoomConnectionResponse;
import com.renravia.cameralive.service.model.server.RoomIDRequest;
import com.renravia.cameralive.service.model.server.RoomStatusRequest;
import com.renravia.cameralive.service.model.server.RoomStatusResponse;
import com.renravia.cameralive.service.model.server.TerminalUserInfoRequest;
import com.renravia.cameralive.service.model.server.TerminalUserInfoResponse;
import com.renravia.cameralive.service.model.server.base.Const;
import com.renravia.cameralive.service.model.server.base.RequestEntity;
import com.renravia.cameralive.service.model.server.base.ResponseEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerApiController extends ServerAPIService
{
    /**
     * Kept next to the inherited service so buildPlayUrl can resolve a service URL without sending
     * a request.
     */
    IServerAPI serverApi;
    /**
     * Always refers to this object, so every request goes through the inherited ServerAPIService
     * methods by way of this alias.
     */
    ServerAPIService apiService;

    public ServerApiController(IServerAPI server, String token, String tenantId, Context context)
    {
        // init runs inside the constructor, so the controller is set up with token, tenant and
        // context before any method here can send a request.
        super(server);

        serverApi = server;
        apiService = this;

        apiService.init(context, token, tenantId);
    }

    public void addNotifyCallback(IOnNotifyCallback callback)
    {
        apiService.setNotifyCallback(callback);
    }

    /**
     * Endpoints that take no parameters send a bare RequestEntity. The service name string picks
     * the endpoint, and the response class matches the callback's type parameter.
     */
    public void getAgentInfo(ServerAPICallback<AgentInfoResponse> callback)
    {
        apiService.requestJson(ServerAPI.Service.agentInfo.toString(),
                new RequestEntity(), AgentInfoResponse.class, callback);
    }

    public void getNotice(ServerAPICallback<NoticeResponse> callback)
    {
        apiService.requestJson(ServerAPI.Service.notice.toString(),
                new RequestEntity(), NoticeResponse.class, callback);
    }

    public void logout(ServerAPICallback<LogoutResponse> callback)
    {
        apiService.requestJson(ServerAPI.Service.logout.toString(),
                new LogoutRequest(), LogoutResponse.class, callback);
    }

    public void getTerminalUserInfo(ServerAPICallback<TerminalUserInfoResponse> callback)
    {
        apiService.requestJson(ServerAPI.Service.getTerminalUserInfo.toString(),
                new TerminalUserInfoRequest(),
                TerminalUserInfoResponse.class,
                callback);
    }

    /**
     * The play type is sent as its enum ordinal, so the first Const.PlayType constant goes out as
     * 0. Reordering those constants changes the number the server receives.
     */
    public void getPlayAddress(long roomId, long liveId, Const.PlayType type, ServerAPICallback<PlayAddressResponse> callback)
    {
        PlayAddressRequest pa = new PlayAddressRequest();
        pa.setLiveID(liveId);
        pa.setRoomID(roomId);
        pa.setPlayType(type.ordinal());

        apiService.requestJson(ServerAPI.Service.playAddress.toString(),
                pa,
                PlayAddressResponse.class,
                callback);
    }

    /**
     * Start and stop share RoomIDRequest and EncoderResultResponse and differ only in the endpoint
     * they name.
     */
    public void startEncoder(long roomId, ServerAPICallback<EncoderResultResponse> callback)
    {
        RoomIDRequest request = new RoomIDRequest();
        request.setRoomID(roomId);

        apiService.requestJson(ServerAPI.Service.startEncoder.toString(),
                request,
                EncoderResultResponse.class,
                callback);
    }

    public void stopEncoder(long roomId, ServerAPICallback<EncoderResultResponse> callback)
    {
        RoomIDRequest request = new RoomIDRequest();
        request.setRoomID(roomId);

        apiService.requestJson(ServerAPI.Service.stopEncoder.toString(),
                request,
                EncoderResultResponse.class,
                callback);
    }

    /**
     * Requests built by the caller are passed on unchanged, with no checks here, for both create
     * and update.
     */
    public void createLiveRoom(LiveRoomCreateRequest request, ServerAPICallback<LiveRoomCreateResponse> callback)
    {
        apiService.requestJson(ServerAPI.Service.createLiveRoom.toString(),
                request,
                LiveRoomCreateResponse.class,
                callback);
    }

    public void updateLiveRoom(LiveRoomUpdateRequest request, ServerAPICallback<LiveRoomUpdateResponse> callback)
    {
        apiService.requestJson(ServerAPI.Service.updateLiveRoom.toString(),
                request,
                LiveRoomUpdateResponse.class,
                callback);
    }

    public void deleteLiveRoom(long roomID, ServerAPICallback<LiveRoomDeleteResponse> callback)
    {
        LiveRoomDeleteRequest request = new LiveRoomDeleteRequest();
        request.setRoomID(roomID);

        apiService.requestJson(ServerAPI.Service.deleteLiveRoom.toString(),
                request,
                LiveRoomDeleteResponse.class,
                callback);
    }

    public void getLiveRoom(long roomID, ServerAPICallback<LiveRoomGetResponse> callback)
    {
        LiveRoomGetRequest request = new LiveRoomGetRequest();
        request.setRoomID(roomID);

        apiService.requestJson(ServerAPI.Service.getLiveRoom.toString(),
                request,
                LiveRoomGetResponse.class,
                callback);
    }

    /**
     * Paging values go to the server as given, with no range check, and the request type is fixed
     * at 1 on every call.
     */
    public void listLiveRoom(int pageNum, int pageSize, ServerAPICallback<LiveRoomListResponse> callback)
    {
        LiveRoomListRequest request = new LiveRoomListRequest();
        request.setPagenum(pageNum);
        request.setPagesize(pageSize);
        request.setType(1);

        apiService.requestJson(ServerAPI.Service.listLiveRoom.toString(),
                request,
                LiveRoomListResponse.class,
                callback);
    }

    /**
     * Wraps the single id in a one-element list, so one-room and many-room lookups share the same
     * request path.
     */
    public void getRoomConnection(long roomId, ServerAPICallback<RoomConnectionResponse> callback)
    {
        List<Long> ids = new ArrayList<>();
        ids.add(roomId);

        getRoomConnections(ids, callback);
    }

    public void getRoomConnections(List<Long> roomIds, ServerAPICallback<RoomConnectionResponse> callback)
    {
        // Null or empty input returns at once without invoking the callback, so a caller waiting
        // on it gets no result. This guard also keeps the substring below from running on an empty
        // string.
        if (roomIds == null || roomIds.size() <= 0)
        {
            return;
        }

        RoomConnectionRequest request = new RoomConnectionRequest();
        String ids = "";
        // Each id is followed by a pipe, so ids 5 and 7 build 5|7|, and the substring trims the
        // last separator to give 5|7.
        for (Long id: roomIds)
        {
            ids += (id + "|");
        }

        request.setRoomID(ids.substring(0, ids.length() - 1));

        apiService.requestJson(ServerAPI.Service.getRoomConnection.toString(),
                request,
                RoomConnectionResponse.class,
                callback);
    }

    public void deleteLive(long liveId, ServerAPICallback<DeleteLiveResponse> callback)
    {
        DeleteLiveRequest request = new DeleteLiveRequest();
        request.setLiveID(liveId);

        apiService.requestJson(ServerAPI.Service.deleteLive.toString(),
                request,
                DeleteLiveResponse.class,
                callback);
    }

    public void createLiveRoomDiscuss(long roomId,
                                      String discussContent,
                                      Integer discussLevel,
                                      ServerAPICallback<LiveRoomDiscussCreateResponse> callback)
    {
        LiveRoomDiscussCreateRequest request = new LiveRoomDiscussCreateRequest();
        request.setRoomID(roomId);
        request.setDiscussContent(discussContent);
        // A null level is sent as 0, and any other value is passed through unchanged.
        request.setDiscussLevel(discussLevel == null ? 0 : discussLevel);

        apiService.requestJson(ServerAPI.Service.createLiveRoomDiscuss.toString(),
                request,
                LiveRoomDiscussCreateResponse.class,
                callback);
    }

    public void listLiveRoomDiscuss(long roomId,
                                    int pageNum,
                                    int pageSize,
                                    ServerAPICallback<LiveRoomDiscussListResponse> callback)
    {
        LiveRoomDiscussListRequest request = new LiveRoomDiscussListRequest();
        request.setRoomID(roomId);
        request.setPagenum(pageNum);
        request.setPagesize(pageSize);

        apiService.requestJson(ServerAPI.Service.listLiveRoomDiscuss.toString(),
                request,
                LiveRoomDiscussListResponse.class,
                callback);
    }

    public void deleteLiveRoomDiscuss(long discussId, ServerAPICallback<ResponseEntity> callback)
    {
        LiveRoomDiscussDeleteRequest request = new LiveRoomDiscussDeleteRequest();
        request.setDiscussID(discussId);

        apiService.requestJson(ServerAPI.Service.deleteLiveRoomDiscuss.toString(),
                request,
                ResponseEntity.class,
                callback);
    }

    public void updateRecord(long recordId, String name, int sort, ServerAPICallback<ResponseEntity> callback)
    {
        RecordUpdateRequest request = new RecordUpdateRequest();
        request.setRecordID(recordId);
        request.setRecordName(name);
        request.setSort(sort);

        apiService.requestJson(ServerAPI.Service.updateRecord.toString(),
                request,
                ResponseEntity.class,
                callback);
    }

    /**
     * Uses the same updateRecord endpoint as updateRecord but never sets a name on the request, so
     * this method fills in only the record id and the sort.
     */
    public void updateRecordSort(long recordId, int sort, ServerAPICallback<ResponseEntity> callback)
    {
        RecordUpdateRequest request = new RecordUpdateRequest();
        request.setRecordID(recordId);
        request.setSort(sort);

        apiService.requestJson(ServerAPI.Service.updateRecord.toString(),
                request,
                ResponseEntity.class,
                callback);
    }

    /**
     * Start time for the next status request. It is null until the first getRoomStatus call and is
     * then replaced by the server's activity time on each successful reply.
     */
    Date activityTime = null;
    public void getRoomStatus(long roomId, ServerAPICallback<RoomStatusResponse> callback)
    {
        RoomStatusRequest request = new RoomStatusRequest();
        request.setRoomID(roomId);

        // The same pattern formats the outgoing start time and parses the server's activity time.
        // The formatter is created per call and captured by the wrapping callback.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The first request starts from the current local time, and later ones use the time from
        // the last successful reply.
        if (activityTime == null)
        {
            activityTime = new Date();
        }
        request.setStartTime(format.format(activityTime));

        apiService.requestJson(ServerAPI.Service.getStatusSign.toString(),
                request,
                RoomStatusResponse.class,
                new ServerAPICallback<RoomStatusResponse>()
                {
                    @Override
                    public void onResult(RoomStatusResponse response, CallbackStatus status, String error)
                    {
                        // Only a reply whose result equals the Succed ordinal advances
                        // activityTime. A null response or any other result leaves it unchanged.
                        if (response != null && response.getResult() == Const.ServiceResult.Succed.ordinal())
                        {
                            try
                            {
                                activityTime = format.parse(response.getActivityTime());
                            } catch (ParseException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // The caller's callback, which may be null, gets the raw response, status
                        // and error in every case, after activityTime has been updated.
                        if (callback != null)
                        {
                            callback.onResult(response, status, error);
                        }
                    }
                });
    }

    public void uploadPic(Integer roomId, Integer liveId, byte[] pic, ServerAPICallback<ResponseEntity> callback)
    {
        // Fields for requestForm rather than a JSON entity. Room and live ids go as decimal
        // strings and are left out when null, while picFile always carries the raw bytes.
        Map<String, Object> fields = new HashMap<>();
        if (roomId != null)
        {
            fields.put("roomID", roomId.toString());
        }

        if (liveId != null)
        {
            fields.put("liveID", liveId.toString());
        }

        fields.put("picFile", pic);

        apiService.requestForm(ServerAPI.Service.uploadPic.toString(),
                fields,
                ResponseEntity.class,
                callback);
    }

    public String buildPlayUrl(Long roomId)
    {
        // Appends the Base64 of the room id's decimal digits to the p service URL, and NO_WRAP
        // keeps it on one line, so roomId 12 gives the suffix MTI=. roomId must not be null,
        // because toString is called on it.
        return serverApi.getServiceUrl(ServerAPI.Service.p.toString())
                + "/"
                + Base64.encodeToString(roomId.toString().getBytes(), Base64.NO_WRAP);
    }
}
