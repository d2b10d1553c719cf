package com.network.api

import com.bean.ContextDetailBo
import com.bean.EltariaIndexBo
import com.bean.NewsBo
import com.bean.WebsiteLinkSectionBo
import com.network.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * getNewsByResName takes page before size, unlike the other paging calls. Both are Int, so a
 * positional swap compiles without error. getNewsDetail sends adv as a Boolean, so it goes out as
 * the text true or false.
 */
interface RmcRemoteApi {

    /**
     * 根据频道获取新闻
     * @param channelId 频道Id
     * @param size 分页大小
     * @param page 页码
     * @param deviceToken 设备Id
     * @param platforms android或iOS
     *
     * [BaseResponse.data]返回新闻实体：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextLibByChannel.do")
    fun getChannelNews(@Field("channelId") channelId: String,
                       @Field("size") size: Int,
                       @Field("page") page: Int,
                       @Field("deviceToken") deviceToken: String,
                       @Field("platforms") platforms: String): Observable<BaseResponse<List<NewsBo?>>>

    /**
     * 根据新闻编号获取详情
     * @param userId 用户Id
     * @param cntxId 新闻Id
     * @param adv 是否为广告
     * @param channelId 频道Id
     *
     * [BaseResponse.data]返回新闻详情：[ContextDetailBo]
     */
    @FormUrlEncoded
    @POST("loadContextDetailById.do")
    fun getNewsDetail(@Field("userId") userId: String,
                      @Field("cntxId") cntxId: String,
                      @Field("adv") adv: Boolean,
                      @Field("channelId") channelId: String): Observable<BaseResponse<ContextDetailBo?>>

    /**
     * 根据广电栏目名称获取广电新闻信息
     * @param resName 栏目名称
     * @param page 页码
     * @param size 分页大小
     *
     * [BaseResponse.data]返回新闻集合：[EltariaIndexBo]
     */
    @FormUrlEncoded
    @POST("loadContextLibByResName.do")
    fun getNewsByResName(@Field("resName") resName: String,
                         @Field("page") page: Int,
                         @Field("size") size: Int): Observable<BaseResponse<EltariaIndexBo?>>

    /**
     * 根据网络连接标志获取其值列表
     * @param flag 标志
     *
     * [BaseResponse.data]返回网络连接集合：[WebsiteLinkSectionBo]
     */
    @FormUrlEncoded
    @POST("loadWebsiteLinkList.do")
    fun getWebsiteLinks(@Field("flag") flag: Int): Observable<BaseResponse<List<WebsiteLinkSectionBo?>>>

    /**
     * This prefix separates loadContextLibByChannel.do here from the same relative path in
     * RemoteApi, which sends extra optional fields.
     */
    companion object {
        // The trailing slash keeps relative paths appended to this segment when the prefix is
        // joined to a base URL.
        const val pathPrefix = "rmcRemote-api/"
    }
}
