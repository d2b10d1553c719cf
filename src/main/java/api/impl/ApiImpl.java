/*
 * Implements the Api interface as a thin client over HttpEngine. Almost every method packs its
 * arguments into a HashMap of request fields and builds a Gson TypeToken for the expected
 * ApiResponse type. It then hands both to postAndParse, together with a path prefix and an
 * endpoint name, and returns the parsed response. The one httpEngine built in the constructor
 * serves all of those calls. Any exception on that path is printed and turned into an ApiResponse
 * carrying a fixed message. fetchReplayUrl, fetchGoods and addMember instead build their own
 * HttpEngine for a caller-given host, work on a new Thread and report through a CallbackListener.
 */
package api.impl;

import action.CallbackListener;

import android.text.TextUtils;
import android.util.Log;

import api.Api;
import api.ApiResponse;
import api.net.HttpEngine;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bean.AdvBo;
import com.bean.ChannelBo;
import com.bean.ConstantMapBo;
import com.bean.ContextDetailBo;
import com.bean.EltariaIndexBo;
import com.bean.GbhNewsBo;
import com.bean.GbhResBo;
import com.bean.GoodsBo;
import com.bean.GovernmentZhiboBo;
import com.bean.LiveBo;
import com.bean.LiveCommentBo;
import com.bean.LiveDetailBo;
import com.bean.MyCommentBo;
import com.bean.NewsBo;
import com.bean.NewsCommentBo;
import com.bean.NewsContentBo;
import com.bean.NewsPaperBo;
import com.bean.NoticeBo;
import com.bean.ReadingLogBo;
import com.bean.RegionBo;
import com.bean.SpecialBo;
import com.bean.UserBo;
import com.bean.VersionInfoBo;
import com.bean.WebsiteLinkSectionBo;

import org.json.JSONObject;

public class ApiImpl implements Api{

    /**
     * Shared by every interface method in this class. fetchReplayUrl, fetchGoods and addMember
     * never touch it; each builds a separate engine for the host it is given.
     */
    private HttpEngine httpEngine;

    /**
     * The host is fixed for the life of this object, since the field is only assigned here.
     * Pointing the interface methods at another server means building a new ApiImpl.
     */
    public ApiImpl(String host) {
        httpEngine = new HttpEngine(host);
    }

    @Override
    public ApiResponse<List<ChannelBo>> getAllChannels() {
        // Starts as null and is always replaced: either by the parsed response or, in the catch
        // block, by a message-only response. So this method and the ones below do not return null
        // on a failure that throws.
        ApiResponse<List<ChannelBo>> apiRes = null;
        try {
            // The endpoint gets an empty field map. The TypeToken subclass keeps the full generic
            // type ApiResponse<List<ChannelBo>>, which a plain class literal would lose to
            // erasure, so Gson can build ChannelBo items rather than untyped maps.
            HashMap map = new HashMap<>();
            Type type = new TypeToken<ApiResponse<List<ChannelBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadAllCatalog.do");
        } catch (Exception e) {
            // Network and parsing failures both land here and get the same reply text, which asks
            // the user to check the network or retry later. The stack trace only goes to standard
            // error, so the cause is not passed back to the caller.
            e.printStackTrace();

            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getChannelNews(int channelId, int size, int page, String deviceToken, String platforms, boolean type) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("size",size);
            map.put("channelId",channelId);
            map.put("page",page);
            // version is hard-coded to 3 for this request, whatever build is running. Several
            // other list calls also fix it at 3, while some live and detail calls fix it at 1.
            map.put("version",3);
            map.put("deviceToken",deviceToken);
            map.put("platforms",platforms);
            Type newsType = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            // The boolean type picks only the path prefix. With true, the identical field map goes
            // to loadContextLibByChannel.do under rmcRemote-api/; with false, it goes under
            // remote-api/.
            if (type){
                apiRes = httpEngine.postAndParse(map,newsType,"rmcRemote-api/","loadContextLibByChannel.do");
            }else {
                apiRes = httpEngine.postAndParse(map,newsType,"remote-api/","loadContextLibByChannel.do");
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<MyCommentBo>> getUserComments(int userId, int size, int page) {
        // userId is an int here, while most other user-scoped calls in this class take it as a
        // String. Paging is set by page and size.
        ApiResponse<List<MyCommentBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("size",size);
            map.put("userId",userId);
            map.put("page",page);
            Type commentsType = new TypeToken<ApiResponse<List<MyCommentBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,commentsType,"remote-api/","loadCommentByUser.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getRegionNews(String district, int size, int page, String deviceToken, String platforms) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("size",size);
            // The district argument is sent under the field name region, as in
            // getRegionFocusImages.
            map.put("region",district);
            map.put("page",page);
            map.put("version",3);
            map.put("deviceToken",deviceToken);
            map.put("platforms",platforms);
            Type newsType = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,newsType,"remote-api/","loadRegionContextLib.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getChannelFocusImages(int channelId, String deviceToken, String platforms) {
        // Unlike getChannelNews, this request carries no page or size fields, so the client sets
        // no limit on how many items come back.
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("channelId",channelId);
            map.put("version",3);
            map.put("deviceToken",deviceToken);
            map.put("platforms",platforms);
            Type newsType = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,newsType,"remote-api/","loadFocusImgByChannel.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getRegionFocusImages(String district, String deviceToken, String platforms) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // As in getRegionNews, the district value goes out under region. The version and
            // device fields match those of the channel focus request.
            map.put("region",district);
            map.put("version",3);
            map.put("deviceToken",deviceToken);
            map.put("platforms",platforms);
            Type newsType = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,newsType,"remote-api/","loadRegionFocusImage.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getGovFocusImages(String deviceToken, String platforms) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            // Takes no id of any kind: only version 3, the device token and the platforms string
            // are sent to loadFocusImgByGov.do.
            Map map = new HashMap();
            map.put("version",3);
            map.put("deviceToken",deviceToken);
            map.put("platforms",platforms);
            Type newsType = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,newsType,"remote-api/","loadFocusImgByGov.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getGovNews(int size, int page, String deviceToken, String platforms) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            // The paging fields are put before version here, but order does not matter because the
            // map is keyed by name.
            Map map = new HashMap<>();
            map.put("page", page);
            map.put("size", size);
            map.put("version",3);
            map.put("deviceToken",deviceToken);
            map.put("platforms",platforms);
            Type newsType = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,newsType,"remote-api/","loadContextLibByGov.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<NewsBo> getGalleryById(String id) {
        ApiResponse<NewsBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            // The id goes out as cntxId. getContextById, getArticleById and getSpecialById use the
            // same field name, but each targets its own endpoint and expected body type.
            map.put("cntxId",id);
            Type newsType = new TypeToken<ApiResponse<NewsBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,newsType,"remote-api/","loadGalleryById.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<UserBo> login(String userMark, String logType, String version) {
        ApiResponse<UserBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("userMark", userMark);
            map.put("logType", logType);
            map.put("version",version);
            Type userType = new TypeToken<ApiResponse<UserBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,userType,"rmctodo-api/","todoLogin.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<UserBo> loginWithDefaults(String userMark, String logType, String userDefaultName, String userDefaultIcon, String version) {
        ApiResponse<UserBo> apiRes = null;
        try {
            // Sends the same three fields as login plus a default name and icon, all as strings
            // supplied by the caller.
            Map map = new HashMap<>();
            map.put("userMark", userMark);
            map.put("logType", logType);
            map.put("userDefaultName",userDefaultName);
            map.put("userDefaultIcon",userDefaultIcon);
            map.put("version",version);
            Type userType = new TypeToken<ApiResponse<UserBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,userType,"rmctodo-api/","todoLogin.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> addComment(Long userId,String cntxId,boolean adv, String comment) {
        ApiResponse<Boolean> apiRes = null;
        try {
            // The cntxId argument is renamed contextId on the wire. adv is sent as a boolean, and
            // version is fixed at 1 rather than 3.
            Map map = new HashMap<>();
            map.put("userId",userId);
            map.put("contextId",cntxId);
            map.put("adv",adv);
            map.put("comment",comment);
            map.put("version",1);
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoAddComment.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> updateUserInfo(String userId, String userName, String userPic, String sex, String birthDay, String region, String educational, String career, String accentAdress) {
        ApiResponse<Boolean> apiRes = null;
        // Blank optional fields are filled in before sending. TextUtils.isEmpty treats null and ""
        // alike, so a null birthDay goes out as 未设置 ("not set") and an empty sex as "0". userId
        // and userName get no default and are sent as given.
        if(TextUtils.isEmpty(userPic)){
            userPic = "未设置";
        }
        if(TextUtils.isEmpty(sex)){
            sex = "0";
        }
        if(TextUtils.isEmpty(birthDay)){
            birthDay = "未设置";
        }
        if(TextUtils.isEmpty(region)){
            region = "未设置";
        }
        if(TextUtils.isEmpty(educational)){
            educational = "未设置";
        }
        if(TextUtils.isEmpty(career)){
            career = "未设置";
        }
        if(TextUtils.isEmpty(accentAdress)){
            accentAdress = "未设置";
        }
        try {
            // Several request names differ from the parameter names. userPic is sent as userPhoto,
            // educational as education, career as profession and accentAdress as dialect.
            Map map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", userName);
            map.put("userPhoto", userPic);
            map.put("sex", sex);
            map.put("birthDay", birthDay);
            map.put("region", region);
            map.put("education", educational);
            map.put("profession", career);
            map.put("dialect", accentAdress);
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoPostUserInfo.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> addFavorite(String userId, String cntxId,boolean adv, String flag) {
        ApiResponse<Boolean> apiRes = null;
        // The map and TypeToken are built before the try, so only the postAndParse call is covered
        // by the fallback. cntxId goes out under the plural name contextIds, and version is 3.
        Map map = new HashMap<>();
        map.put("userId", userId);
        map.put("contextIds", cntxId);
        map.put("flag", flag);
        map.put("adv",adv);
        map.put("version",3);
        Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
        try {
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoAddFavorite.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<GovernmentZhiboBo>> getGovLives(int page, int size) {
        ApiResponse<List<GovernmentZhiboBo>> apiRes = null;
        try {
            // The signature takes page before size, but put order here has no effect because
            // fields are matched by key.
            Map map = new HashMap<>();
            map.put("size",size);
            map.put("page",page);
            Type type = new TypeToken<ApiResponse<List<GovernmentZhiboBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadLivesByGov.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<NewsBo> getContextById(String id) {
        ApiResponse<NewsBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Same cntxId field as getGalleryById, but sent under the rmctodo-api/ prefix instead
            // of remote-api/.
            map.put("cntxId",id);
            Type type = new TypeToken<ApiResponse<NewsBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","loadConextById.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<GovernmentZhiboBo>> getLiveDetailByType(String type, String liveId, int page, int size) {
        ApiResponse<List<GovernmentZhiboBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // The String parameter type is sent as liveType. The TypeToken result is held in types
            // because the name type is already taken by that parameter.
            map.put("liveType", type);
            map.put("liveId", liveId);
            map.put("page", page);
            map.put("size", size);
            Type types = new TypeToken<ApiResponse<List<GovernmentZhiboBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,types,"remote-api/","loadLiveDetailByType.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> addLiveComment(String userId, String liveId, String comment) {
        ApiResponse<Boolean> apiRes = null;
        try {
            // liveId is a String here and the reply is only a Boolean. addLiveCommentRmc posts to
            // rmclive-api/ instead and gets the created LiveCommentBo back.
            Map map = new HashMap<>();
            map.put("userId",userId);
            map.put("liveId",liveId);
            map.put("comment",comment);
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoAddLiveComment.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> postMyCatalogs(String userId, String key, String value, String flag) {
        ApiResponse<Boolean> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("userId",userId);
            // The caller chooses the field name. A key that equals an existing name clashes with
            // it: key "userId" replaces the user id just put, and key "flag" with value "x" is
            // overwritten by the following flag put. The request then carries only flag's value.
            map.put(key,value);
            map.put("flag",flag);
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoPostMyCatalogs.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<ReadingLogBo>> getFavoriteList(String userId, int page, int size) {
        ApiResponse<List<ReadingLogBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("userId", userId);
            map.put("page", page);
            map.put("size", size);
            // Favorites come back typed as ReadingLogBo items, the same element type getTopNews
            // uses.
            Type type = new TypeToken<ApiResponse<List<ReadingLogBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadFavoriteList.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<UserBo> getUserInfo(String userId) {
        ApiResponse<UserBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("userId",userId);
            Type type = new TypeToken<ApiResponse<UserBo>>(){}.getType();
            // Uses the remote-user-api/ prefix, shared with updateUser, resetPassword,
            // loginByPhone and postUserPlatformForUser.
            apiRes = httpEngine.postAndParse(map,type,"remote-user-api/","loadUserInfo.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<VersionInfoBo> getVersionInfo() {
        ApiResponse<VersionInfoBo> apiRes = null;
        try {
            HashMap map = new HashMap<>();
            Type type = new TypeToken<ApiResponse<VersionInfoBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadVersion.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<VersionInfoBo> getVersion() {
        ApiResponse<VersionInfoBo> apiRes = null;
        try {
            // Sends exactly the same request as getVersionInfo: an empty map to loadVersion.do,
            // parsed as VersionInfoBo.
            HashMap map = new HashMap<>();
            Type type = new TypeToken<ApiResponse<VersionInfoBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadVersion.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<ConstantMapBo>> getConstantMap(String consType) {
        ApiResponse<List<ConstantMapBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // consType is the only field sent. searchNewsByKeywordAndType sends the same field
            // name to a different endpoint.
            map.put("consType",consType);
            Type type = new TypeToken<ApiResponse<List<ConstantMapBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadConstantMap.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<ChannelBo>> getUserChannels(String userId) {
        ApiResponse<List<ChannelBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Returns the channel list for one user as ChannelBo items, the same element type
            // getAllChannels parses.
            map.put("userId",userId);
            Type type = new TypeToken<ApiResponse<List<ChannelBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadCatalogsByUser.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getNoticeNews(String startTime, String endTime, String page, String size) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // All four arguments are Strings and are sent as text, including page and size. The
            // time range is sent as startDate and endDate.
            map.put("startDate",startTime);
            map.put("endDate",endTime);
            map.put("page",page);
            map.put("size",size);
            Type type = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadContextLibOfNotice.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> postUserPlatform(String userId, String logPlatform, String logMark) {
        ApiResponse<Boolean> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Same three fields as postUserPlatformForUser. That method posts to remote-user-api/
            // instead of rmctodo-api/.
            map.put("userId",userId);
            map.put("logPlatform",logPlatform);
            map.put("logMark", logMark);
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoPostUserPlatform.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> searchNews(String title, String keyword, int rows, int size) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("title", title);
            map.put("keyword", keyword);
            // This search sends rows and size but no page field. title and keyword are both passed
            // through even when either is null or empty.
            map.put("rows", rows);
            map.put("size", size);
            Type type = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadContextByTk.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NoticeBo>> getNotices() {
        ApiResponse<List<NoticeBo>> apiRes = null;
        try {
            // Needs no input, so the field map stays empty, as in getNewsPapers and getTopNews.
            HashMap map = new HashMap<>();
            Type type = new TypeToken<ApiResponse<List<NoticeBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadNoticesMsg.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsPaperBo>> getNewsPapers() {
        ApiResponse<List<NewsPaperBo>> apiRes = null;
        try {
            HashMap map = new HashMap<>();
            Type type = new TypeToken<ApiResponse<List<NewsPaperBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadePaperInfo.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<SpecialBo> getSpecialById(int spcId) {
        ApiResponse<SpecialBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            // The int spcId is boxed and sent under cntxId, not under a spcId field.
            map.put("cntxId",spcId);
            Type type = new TypeToken<ApiResponse<SpecialBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadSpecialContextById.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<String> uploadIcon(File file) {
        ApiResponse<String> apiRes = null;
        try {
            HashMap map = new HashMap<>();
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            // Goes through uploadFile instead of postAndParse. The field map is empty, so the file
            // is the only input this method supplies, and the reply is parsed as
            // ApiResponse<String>.
            apiRes = httpEngine.uploadFile(file,map,type,"uptodo-api/","doIconUpload.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> searchNewsByKeyword(String key, int page, int size) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("keyword", key);
            map.put("page", page);
            map.put("size", size);
            Type type = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadContextByKeyword.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> searchNewsByKeywordAndType(String key, String type) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("keyword", key);
            // Hits the same loadContextByKeyword.do as searchNewsByKeyword, but adds the type as
            // consType and sends no paging fields.
            map.put("consType", type);
            Type types = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,types,"remote-api/","loadContextByKeyword.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<ReadingLogBo>> getTopNews() {
        ApiResponse<List<ReadingLogBo>> apiRes = null;
        try {
            // No parameters. The reply is parsed as ReadingLogBo items even though the method
            // reports top news.
            HashMap map = new HashMap<>();
            Type type = new TypeToken<ApiResponse<List<ReadingLogBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadAllTopContext.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<AdvBo> getAdv(String position,String deviceToken,String platforms,String version) {
        ApiResponse<AdvBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("position", position);
            map.put("deviceToken",deviceToken);
            // Unlike most requests here, version is a caller-supplied String rather than a fixed
            // number.
            map.put("version",version);
            map.put("platforms",platforms);
            Type type = new TypeToken<ApiResponse<AdvBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadAdv.do");
        } catch (Exception e) {e.printStackTrace();
            // The exception class is matched by its exact name. So only a JsonSyntaxException
            // itself, not a subclass, yields the response with message cancel and code -102. Any
            // other failure, including network errors, gets the usual message, which lets callers
            // tell an unparseable ad body apart by code -102.
            if(e.getClass().getName().equals("com.google.gson.JsonSyntaxException")){
                apiRes = new ApiResponse<>("cancel");
                apiRes.setCode("-102");
            }else{
                apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
            }
        }
        return apiRes;
    }

    @Override
    public ApiResponse<NewsContentBo> getArticleById(String id) {
        ApiResponse<NewsContentBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            // version is fixed at 1 for this article request, and the id goes out as cntxId.
            map.put("cntxId", id);
            map.put("version",1);
            Type type = new TypeToken<ApiResponse<NewsContentBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadAticleWordById.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> addFeedback(String userId, String comment, String devicIp, String deviceType, String deviceId) {
        ApiResponse<Boolean> apiRes = null;
        try {
            Map map = new HashMap<>();
            // The field names here differ from the rest of the class: the user id goes out as
            // lowercase userid, and the device fields as ip, devicType and devicId.
            map.put("userid",userId);
            map.put("comment",comment);
            map.put("ip",devicIp);
            map.put("devicType",deviceType);
            map.put("devicId",deviceId);
            map.put("version",1);
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoAddFeedback.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<RegionBo>> getAllStreets() {
        ApiResponse<List<RegionBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Only version 1 is sent. The server returns the full street list as RegionBo items.
            map.put("version",1);
            Type type = new TypeToken<ApiResponse<List<RegionBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadAllStreetArea.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getStreetNews(String streetId, int size, int page) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("version",3);
            // streetId is a String, passed along with version 3 and the paging values.
            map.put("streetId",streetId);
            map.put("size", size);
            map.put("page", page);
            Type type = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadStreetContext.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<LiveBo>> getLiveContexts(int channelId, int size, int page) {
        ApiResponse<List<LiveBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("version",1);
            map.put("channelId",channelId);
            map.put("size", size);
            map.put("page", page);
            Type type = new TypeToken<ApiResponse<List<LiveBo>>>(){}.getType();
            // First of the rmclive-api/ calls. They all send version 1, and the channel id here is
            // an int.
            apiRes = httpEngine.postAndParse(map,type,"rmclive-api/","loadLivesContexts.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<GovernmentZhiboBo>> getLiveDetailContents(int liveId, int size, int page, int indexId) {
        ApiResponse<List<GovernmentZhiboBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("version",1);
            // liveId travels as cntxId, and indexId is sent under the name flag.
            map.put("cntxId",liveId);
            map.put("size",size);
            map.put("page",page);
            map.put("flag",indexId);
            Type type = new TypeToken<ApiResponse<List<GovernmentZhiboBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmclive-api/","loadDetailContsLiveById.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<LiveDetailBo> getLiveDetail(int liveId) {
        ApiResponse<LiveDetailBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("version",1);
            map.put("cntxId",liveId);
            Type type = new TypeToken<ApiResponse<LiveDetailBo>>(){}.getType();
            // Returns one LiveDetailBo for the live whose id is sent as cntxId, with version 1.
            apiRes = httpEngine.postAndParse(map,type,"rmclive-api/","loadDetailLiveData.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<LiveCommentBo>> getLiveComments(int liveId, int page, int size) {
        ApiResponse<List<LiveCommentBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("version",1);
            // ComType is fixed at 0 and spelled with a capital C, unlike every other field name in
            // this class.
            map.put("ComType",0);
            map.put("page",page);
            map.put("size",size);
            map.put("cntxId",liveId);
            Type type = new TypeToken<ApiResponse<List<LiveCommentBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmclive-api/","loadDetailCommentLiveById.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<LiveCommentBo> addLiveCommentRmc(int userId, String comment, long parentId, int liveId) {
        ApiResponse<LiveCommentBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("version",1);
            map.put("userId",userId);
            map.put("comment",comment);
            // parentId is only sent when positive. A value of 0 or below leaves the field out, so
            // the request carries no parent.
            if (parentId > 0) {
                map.put("parentId",parentId);
            }
            map.put("cntxId",liveId);
            Type type = new TypeToken<ApiResponse<LiveCommentBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmclive-api/","todoAddRmcLiveComment.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<ContextDetailBo> getContextDetail(boolean adv,String userId,String channelId,int contextId) {
        ApiResponse<ContextDetailBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("version",3);
            map.put("adv", adv);
            // userId must be non-null, because String.isEmpty is called on it. A null throws
            // inside the try and comes back as the generic fallback response; an empty string just
            // omits the field.
            if (!userId.isEmpty()) {
                map.put("userId",userId);
            }
            map.put("cntxId",contextId);
            // channelId, by contrast, goes through TextUtils.isEmpty, so both null and "" leave it
            // out of the request.
            if(!TextUtils.isEmpty(channelId)){
                map.put("channelId",channelId);
            }
            Type type = new TypeToken<ApiResponse<ContextDetailBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmcRemote-api/","loadContextDetailById.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsCommentBo>> getNewsComments(String contextIds, String userId, boolean adv, int page, int size) {
        ApiResponse<List<NewsCommentBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Same rule as in getContextDetail: a null userId ends in the fallback response, and
            // an empty one just omits the field. flag is fixed at 1, and contextIds is sent as
            // cntxId.
            if (!userId.isEmpty()) {
                map.put("userId",userId);
            }
            map.put("cntxId",contextIds);
            map.put("adv", adv);
            map.put("page",page);
            map.put("size", size);
            map.put("flag",1);
            Type type = new TypeToken<ApiResponse<List<NewsCommentBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-api/","loadCommentBycntxId.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<NewsBo>> getNewsBySrckey(String type, int spcId, int page, int size) {
        ApiResponse<List<NewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // The String parameter type is sent as srckey and paired with the int spcId and paging
            // values.
            map.put("srckey", type);
            map.put("spcId", spcId);
            map.put("page", page);
            map.put("size", size);
            Type types = new TypeToken<ApiResponse<List<NewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,types,"remote-api/","loadContextLibBySrckey.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Object> updateUser(String realName, String idNumber, String userId) {
        ApiResponse<Object> apiRes = null;
        try {
            Map map = new HashMap<>();
            // The reply type is ApiResponse<Object>, so the payload is left to Gson's default
            // mapping rather than a bean type.
            map.put("realName", realName);
            map.put("idNumber", idNumber);
            map.put("userId", userId);
            Type types = new TypeToken<ApiResponse<Object>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,types,"remote-user-api/","updateUser.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Object> resetPassword(String phone, String password, String timestamp) {
        ApiResponse<Object> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Sends a timestamp alongside phone and password. resetPasswordByPhone hits the same
            // resetPassword.do without it.
            map.put("phone", phone);
            map.put("password", password);
            map.put("timestamp", timestamp);
            Type types = new TypeToken<ApiResponse<Object>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,types,"remote-user-api/","resetPassword.do");
        } catch (Exception e) {
            e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> postUserPlatformForUser(String userId, String logPlatform, String logMark) {
        ApiResponse<Boolean> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("userId",userId);
            map.put("logPlatform",logPlatform);
            map.put("logMark",logMark);
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            // Same fields as postUserPlatform, but sent under remote-user-api/.
            apiRes = httpEngine.postAndParse(map,type,"remote-user-api/","todoPostUserPlatform.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Object> loginByPhone(String phone, String password) {
        ApiResponse<Object> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Only phone and password are sent. The Object-typed reply is left to Gson's default
            // mapping.
            map.put("phone",phone);
            map.put("password",password);
            Type type = new TypeToken<ApiResponse<Object>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-user-api/","login.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Object> resetPasswordByPhone(String phone, String password) {
        ApiResponse<Object> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Same endpoint as resetPassword, minus the timestamp field.
            map.put("phone",phone);
            map.put("password",password);
            Type type = new TypeToken<ApiResponse<Object>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-user-api/","resetPassword.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }


    /**
     * Asynchronous: returns at once, and the listener is called later from the worker thread
     * started below, not from the caller's thread. Callers that touch UI in the callbacks must
     * switch threads themselves.
     */
    public void fetchReplayUrl(final String baseUrl, final String liveId, final long replayId, final CallbackListener<String> listener) {
        // The body is built by string concatenation, with liveId inserted unquoted. For example,
        // liveId "123" and replayId 45 give {"roomID":123, "playType":2,"liveID":45}, which is
        // valid JSON only if liveId is numeric text.
        final String url = "{\"roomID\":" + liveId + ", \"playType\":2,\"liveID\":" + replayId + "}";
        Log.i("livereplay",url);
        // A fresh engine for baseUrl is used instead of the shared field, so this call does not
        // depend on the host given to the constructor.
        final HttpEngine httpEngine = new HttpEngine(baseUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = httpEngine.fetchPlayAddress(baseUrl,url);
                // A null or empty reply is treated as failure with code -1, without attempting to
                // parse.
                if (TextUtils.isEmpty(json)){
                    listener.onFailure("-1","播放失败");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("result");
                        // Only a result of 0 counts as success, and then the hls string is handed
                        // to onSuccess. A missing result or hls key throws and reaches the catch
                        // below, which reports the same failure.
                        if (result == 0) {
                            String hls = jsonObject.getString("hls");
                            listener.onSuccess(hls);
                        } else {
                            listener.onFailure("-1","播放失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailure("-1","播放失败");
                    }
                }
            }
        }).start();
    }

    public void fetchGoods(String host, String room, String goodsId, CallbackListener<List<GoodsBo>> listener) {
        Map params = new HashMap();
        // Each filter is added only when non-empty. With both blank, the GET carries no
        // parameters, and goodsId is sent under the name keyword.
        if(!TextUtils.isEmpty(room)) {
            params.put("room",room);
        }
        if(!TextUtils.isEmpty(goodsId)){
            params.put("keyword", goodsId);
        }
        final HttpEngine httpEngine = new HttpEngine(host);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the interface methods, this request is a GET through httpGet and its
                // reply is parsed by hand. That is why the code, msg and datas keys are read
                // directly.
                String json = httpEngine.httpGet(params,"goods.do");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // code is compared as the string "0". A numeric 0 in the JSON still matches
                    // because getString converts it to text.
                    if (code.equals("0")) {
                        String datas = jsonObject.getString("datas");
                        Log.i("datas",datas);

                        // datas holds the bare list, not an ApiResponse wrapper, so the TypeToken
                        // is List<GoodsBo> on its own.
                        Type type = new TypeToken<List<GoodsBo>>(){}.getType();
                        Gson gson = new Gson();
                        List<GoodsBo> result =  gson.fromJson(datas,type);
                        listener.onSuccess(result);
                    } else {
                        listener.onFailure(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure("-1","-1");
                }
            }
        }).start();
    }

    public void addMember(String host, String memName, String memId,
                          String channel, String src, final CallbackListener<Object> listener) {
        final HttpEngine httpEngine = new HttpEngine(host);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The host is passed to submitAdMember as well as to the engine constructor, along
                // with the member fields and the addMember.do endpoint.
                String json = httpEngine.submitAdMember(host,memName,memId,channel,src,"addMember.do");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (code.equals("0")) {
                        String datas = jsonObject.getString("datas");
                        Log.i("datas",datas);

                        Type type = new TypeToken<Object>(){}.getType();
                        Gson gson = new Gson();
                        Object result =  gson.fromJson(datas,type);
                        // On code "0" the listener receives the whole response text held in json,
                        // not the datas part.
                        listener.onSuccess(json);
                    } else {
                        listener.onFailure(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure("-1","-1");
                }
            }
        }).start();
    }

    @Override
    public ApiResponse<List<WebsiteLinkSectionBo>> getWebsiteLinks(int version) {
        ApiResponse<List<WebsiteLinkSectionBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // The version argument is sent under the field name flag.
            map.put("flag",version);
            Type type = new TypeToken<ApiResponse<List<WebsiteLinkSectionBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmcRemote-api/","loadWebsiteLinkList.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<GbhNewsBo>> getGbhNewsByChannel(int channelId, String sort, int page, int size) {
        ApiResponse<List<GbhNewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("channelId",channelId);
            map.put("sort",sort);
            map.put("page", page);
            map.put("size", size);
            Type type = new TypeToken<ApiResponse<List<GbhNewsBo>>>(){}.getType();
            // First of the remote-gbhres-api/ calls. sort is passed through as given, next to the
            // channel id and paging.
            apiRes = httpEngine.postAndParse(map,type,"remote-gbhres-api/","loadGbhContextLibByChannel.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<GbhResBo>> getGbhList(String userId, int page, int size) {
        ApiResponse<List<GbhResBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Lists GbhResBo items for one user, paged by page and size.
            map.put("userId",userId);
            map.put("page", page);
            map.put("size", size);
            Type type = new TypeToken<ApiResponse<List<GbhResBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-gbhres-api/","loadGbhList.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<Boolean> updateFavouriteGbh(String userId, String channelIds, boolean adv) {
        ApiResponse<Boolean> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("userId",userId);
            map.put("resId",channelIds);
            // The boolean adv is sent as the string "1" for true and "0" for false. The channelIds
            // argument goes under resId.
            map.put("flag",adv?"1":"0");
            Type type = new TypeToken<ApiResponse<Boolean>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-gbhres-api/","updateMyFavouriteGbh.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<DayooIndexBo> getGbhContextById(String userId, String id, int page, int size) {
        ApiResponse<DayooIndexBo> apiRes = null;
        try {
            Map map = new HashMap<>();
            map.put("userId",userId);
            // Combines a user id and an item id with paging, but expects a single index object
            // rather than a list.
            map.put("id",id);
            map.put("page", page);
            map.put("size", size);
            Type type = new TypeToken<ApiResponse<DayooIndexBo>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-gbhres-api/","loadGbhContextLibById.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse<List<GbhNewsBo>> getMyGbhNews(String userId, int page, int size) {
        ApiResponse<List<GbhNewsBo>> apiRes = null;
        try {
            Map map = new HashMap<>();
            // Same paging pattern as getGbhList, but the reply is parsed as GbhNewsBo items.
            map.put("userId",userId);
            map.put("page", page);
            map.put("size", size);
            Type type = new TypeToken<ApiResponse<List<GbhNewsBo>>>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"remote-gbhres-api/","loadMyGbhContextList.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }


    /*
    * 提交客户端推送token
    * */
    @Override
    public ApiResponse submitPushToken(String userId, String deviceToken) {
        ApiResponse apiRes = null;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("deviceToken", deviceToken);
            // The raw ApiResponse type is used both here and in the return type, so Gson is given
            // no element type for the payload.
            Type type = new TypeToken<ApiResponse>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoSubmitClientPushToken.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

    @Override
    public ApiResponse logout(String userId, String deviceToken) {
        ApiResponse apiRes = null;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userId",userId);
            // The device token is optional. Null or empty leaves it out, while userId is always
            // sent.
            if (!TextUtils.isEmpty(deviceToken)) {
                map.put("deviceToken",deviceToken);
            }
            Type type = new TypeToken<ApiResponse>(){}.getType();
            apiRes = httpEngine.postAndParse(map,type,"rmctodo-api/","todoUserLogout.do");
        } catch (Exception e) {e.printStackTrace();
            apiRes = new ApiResponse<>("连接超时，请检查网络或稍后重试");
        }
        return apiRes;
    }

}
