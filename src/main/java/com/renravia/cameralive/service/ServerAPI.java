/*
 * Builds request URLs against a base URL given at construction. getServiceUrl parses a service
 * name into the Service enum and picks a path group in a switch. It then looks up that group's
 * prefix in the static map and appends the service name plus .action. The p service skips both the
 * prefix and the suffix.
 */
package com.renravia.cameralive.service;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class ServerAPI implements IServerAPI {

    /*服务器地址列表*/
    public enum ServicePathName {
        TerminalUser,
        LiveTask,
        LiveRoom,
        TernimalVersion,
        Valid,
        LiveRoomDiscuss,
        PricePackage
    }


    /**
     * Constant names become the action part of the URL, because toString returns the enum name
     * here; renaming a constant changes the requested path.
     */
    public enum Service {
        agentInfo,
        notice,
        login,
        logout,
        getTerminalUserInfo,
        startLive,
        streamingLive,
        endLive,
        deleteLive,
        playAddress,
        checkWatermark,
        listLives,
        createLiveRoom,
        updateLiveRoom,
        deleteLiveRoom,
        getLiveRoom,
        listLiveRoom,
        updateRecord,
        updateRecordSort,
        getStatusSign,
        startEncoder,
        stopEncoder,
        getRoomConnection,
        createLiveRoomDiscuss,
        listLiveRoomDiscuss,
        deleteLiveRoomDiscuss,
        p,
        uploadPic,
        validSDKLicense,
        validDevice
    }

    /**
     * Filled once in the static initializer and only read afterwards.
     */
    static Map<ServicePathName, String> pathsByService;

    static {
        pathsByService = new HashMap<>();
        pathsByService.put(ServicePathName.TerminalUser, "api");
        pathsByService.put(ServicePathName.LiveTask, "api/liveTask");
        pathsByService.put(ServicePathName.LiveRoom, "api/liveRoom");
        pathsByService.put(ServicePathName.TernimalVersion, "api/terminalVersion");
        pathsByService.put(ServicePathName.Valid, "api/valid");
        pathsByService.put(ServicePathName.LiveRoomDiscuss, "api/liveRoomDiscuss");
        pathsByService.put(ServicePathName.PricePackage, "api/pricePackage");
    }

    String baseUrl;

    public ServerAPI(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getServiceUrl(String serviceNameString) {
        Service service = Service.valueOf(serviceNameString);
        if (service == null) {
            return null;
        }
        // A service without a case falls back to the TerminalUser prefix. Every current constant
        // has a case, so only a new constant without one would use this default.
        ServicePathName servicePathName = ServicePathName.TerminalUser;
        switch (service) {
            case notice:
            case agentInfo:
            case login:
            case logout:
            case getTerminalUserInfo:
                servicePathName = ServicePathName.TerminalUser;
                break;
            case validSDKLicense:
            case validDevice:
                servicePathName = ServicePathName.Valid;
                break;
            case streamingLive:
            case startLive:
            case endLive:
            case deleteLive:
            case playAddress:
            case checkWatermark:
            case listLives:
                servicePathName = ServicePathName.LiveTask;
                break;
            case createLiveRoom:
            case updateLiveRoom:
            case deleteLiveRoom:
            case getLiveRoom:
            case listLiveRoom:
            case updateRecord:
            case updateRecordSort:
            case getStatusSign:
            case uploadPic:
            case startEncoder:
            case stopEncoder:
            case getRoomConnection:
                servicePathName = ServicePathName.LiveRoom;
                break;
            case createLiveRoomDiscuss:
            case listLiveRoomDiscuss:
            case deleteLiveRoomDiscuss:
                servicePathName = ServicePathName.LiveRoomDiscuss;
                break;
            case p:
                // p yields the base URL with a single p segment and no .action suffix.
                return Uri.withAppendedPath(Uri.parse(baseUrl), "p").toString();
        }
        String pathName = pathsByService.get(servicePathName);
        // The prefix is appended as an already encoded path, keeping its slash, and then the
        // action. For example, login becomes baseUrl/api/login.action and startLive becomes
        // baseUrl/api/liveTask/startLive.action.
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse(baseUrl), pathName), service.toString() + ".action").toString();
    }
}
