package com.network.api

import com.bean.AdvBo
import com.bean.ChannelBo
import com.bean.ConstantMapBo
import com.bean.GovernmentZhiboBo
import com.bean.MyCommentBo
import com.bean.NewsBo
import com.bean.NewsCommentBo
import com.bean.NewsContentBo
import com.bean.NewsPaperBo
import com.bean.NoticeBo
import com.bean.ReadingLogBo
import com.bean.RegionBo
import com.bean.RegionChannelBo
import com.bean.ScoreBo
import com.bean.SpecialBo
import com.bean.VersionInfoBo
import com.network.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RemoteApi {

    /**
     * 根据参数获取广告
     *
     * [BaseResponse.data]返回广告对象：[AdvBo]
     */
    @FormUrlEncoded
    @POST("loadAdv.do")
    fun getAdvertisement(@Field("position") position: String,
                         @Field("deviceToken") deviceToken: String,
                         @Field("platforms") platforms: String): Observable<BaseResponse<AdvBo?>>

    /**
     * 获取用户版本信息
     *
     * [BaseResponse.data]返回版本信息对象：[VersionInfoBo]
     */
    @POST("loadVersion.do")
    fun getVersionInfo(): Observable<BaseResponse<VersionInfoBo?>>

    /**
     * Posts to the same loadVersion.do path with the same empty body and return type as
     * getVersionInfo, so both calls produce identical requests and can be used interchangeably.
     */
    @POST("loadVersion.do")
    fun getLatestVersionInfo(): Observable<BaseResponse<VersionInfoBo?>>

    /**
     * 根据常量映射字符串标志获取其值列表
     * @param consType 常量映射表中的常量类型字符串
     *
     * [BaseResponse.data]返回常量值集合：[ConstantMapBo]
     */
    @FormUrlEncoded
    @POST("loadConstantMap.do")
    fun getConstantMap(@Field("consType") consType: String): Observable<BaseResponse<List<ConstantMapBo>>>

    /**
     * 获取所有街道地区
     *
     * [BaseResponse.data]返回地区集合：[RegionBo]
     */
    @POST("loadAllStreetArea.do")
    fun getStreetAreas(): Observable<BaseResponse<List<RegionBo>>>


    /**
     * 获取政府版中心所有频道
     *
     * [BaseResponse.data]返回频道集合：[ChannelBo]
     */
    @POST("loadAllCatalog.do")
    fun getAllChannels(): Observable<BaseResponse<List<ChannelBo>?>>

    /**
     * 获取用户频道记录
     * @param userId 用户Id
     *
     * [BaseResponse.data]返回频道集合：[ChannelBo]
     */
    @FormUrlEncoded
    @POST("loadCatalogsByUser.do")
    fun getUserChannels(@Field("userId") userId: String): Observable<BaseResponse<List<ChannelBo>?>>


    /**
     * 获取用户地区记录
     * @param userId 用户Id
     *
     * [BaseResponse.data]返回地区频道集合：[RegionChannelBo]
     */
    @FormUrlEncoded
    @POST("loadRegionsByUser.do")
    fun getUserRegions(@Field("userId") userId: String): Observable<BaseResponse<List<RegionChannelBo>?>>


    /**
     * 获取具体频道新闻
     * @param channelId 频道Id
     * @param size 分页大小
     * @param page 页码
     * @param keyword 关键字
     * @param sort 排序方式
     *
     * [BaseResponse.data]返回新闻集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextLibByChannel.do")
    fun getChannelNews(@Field("channelId") channelId: String,
                       @Field("size") size: Int,
                       @Field("page") page: Int,
                       @Field("deviceToken") deviceToken: String,
                       @Field("platforms") platforms: String,
                       @Field("keyword") keyword: String? = null,
                       @Field("sort") sort: String? = null): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 通过频道获取焦点图
     * @param channelId 频道Id
     *
     * [BaseResponse.data]返回新闻集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadFocusImgByChannel.do")
    fun getChannelFocusImages(@Field("channelId") channelId: String,
                              @Field("deviceToken") deviceToken: String,
                              @Field("platforms") platforms: String): Observable<BaseResponse<List<NewsBo>?>>


    /**
     * 获取具体地区新闻
     * @param region
     * @param deviceToken
     * @param platforms
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadRegionContextLib.do")
    fun getRegionNews(@Field("region") region: String,
                      @Field("size") size: Int,
                      @Field("page") page: Int,
                      @Field("deviceToken") deviceToken: String,
                      @Field("platforms") platforms: String): Observable<BaseResponse<List<NewsBo>?>>


    /**
     * 通过地区获取焦点图
     * @param region 地区
     *
     * [BaseResponse.data]返回内容集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadRegionFocusImage.do")
    fun getRegionFocusImages(@Field("region") region: String,
                             @Field("deviceToken") deviceToken: String,
                             @Field("platforms") platforms: String): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 获取专题信息
     * @param cntxId 专题ID
     * [BaseResponse.data]返回信息：[SpecialBo]
     */
    @FormUrlEncoded
    @POST("loadSpecialContextById.do")
    fun getSpecialById(@Field("cntxId") cntxId: String): Observable<BaseResponse<SpecialBo?>>

    /**
     * 获取政务版所有置顶信息
     *
     * [BaseResponse.data]返回新闻集合：[ReadingLogBo]
     */
    @POST("loadAllTopContext.do")
    fun getTopNews(): Observable<BaseResponse<List<ReadingLogBo?>>>

    /**
     * 获取政务主页头条
     * @param deviceToken 设备Id
     * @param platforms android或iOS
     *
     * [BaseResponse.data]返回新闻实体：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadFocusImgByGov.do")
    fun getGovernmentFocusImages(@Field("deviceToken") deviceToken: String,
                                 @Field("platforms") platforms: String): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 通过标题或关键字查询新闻
     * @param title 头部标题
     * @param keyword 关键字
     * @param size 分页大小
     * @param rows 页码
     *
     * [BaseResponse.data]返回新闻集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextByTk.do")
    fun searchNewsByTitle(@Field("title") title: String,
                          @Field("keyword") keyword: String,
                          @Field("size") size: Int,
                          @Field("rows") rows: Int): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 通过名称查询新闻
     * @param keyword 关键字
     * @param consType 常量
     *
     * [BaseResponse.data]返回新闻集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextByKeyword.do")
    fun searchNewsByKeyword(@Field("keyword") keyword: String,
                            @Field("consType") consType: String? = null): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 根据srckey和专题Id获取新闻
     * @param srckey srckey
     * @param spcId 专题Id
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextLibBySrckey.do")
    fun getNewsBySrckey(@Field("srckey") srckey: String,
                        @Field("spcId") spcId: String,
                        @Field("size") size: Int,
                        @Field("page") page: Int): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 获取政务中心推荐新闻集合
     * @param keyword 关键字
     * @param ids ids
     *
     * [BaseResponse.data]返回新闻集合：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextByRecommend.do")
    fun getRecommendedNews(@Field("keyword") keyword: String,
                           @Field("ids") ids: String): Observable<BaseResponse<List<NewsBo>?>>
    /**
     * 获取政务版新闻列表
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻列表：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextLibByGov.do")
    fun getGovernmentNews(@Field("size") size: Int,
                          @Field("page") page: Int,
                          @Field("deviceToken") deviceToken: String,
                          @Field("platforms") platforms: String): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 根据压缩用户编号获取其评论列表
     * @param userId 用户Id
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回评论集合：[MyCommentBo]
     */
    @FormUrlEncoded
    @POST("loadCommentByUser.do")
    fun getUserComments(@Field("userId") userId: String,
                        @Field("size") size: Int,
                        @Field("page") page: Int): Observable<BaseResponse<List<MyCommentBo>?>>

    /**
     * 获取用户收藏列表
     * @param userId 用户Id
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回收藏列表：[ReadingLogBo]
     */
    @FormUrlEncoded
    @POST("loadFavoriteList.do")
    fun getFavoriteList(@Field("userId") userId: String,
                        @Field("size") size: Int,
                        @Field("page") page: Int): Observable<BaseResponse<List<ReadingLogBo?>>>

    /**
     * Sends userId and phone as form fields, and the data field is parsed as a ScoreBo, which may
     * be null when the server returns no score.
     */
    @FormUrlEncoded
    @POST("getCredit.do")
    fun getCredit(@Field("userId") userId: String,@Field("phone") phone: String): Observable<BaseResponse<ScoreBo?>>

    /**
     * Sends userId, phone and code, and the response data is typed Any, so callers can rely only
     * on the status fields of BaseResponse, not on a typed payload.
     */
    @FormUrlEncoded
    @POST("addCredit.do")
    fun addCredit(@Field("userId") userId: String,@Field("phone") phone: String,@Field("code") code: String): Observable<BaseResponse<Any>>

    /**
     * 获取最新通知
     */
    @POST("loadNoticesMsg.do")
    fun getNotices(): Observable<BaseResponse<List<NoticeBo>?>>

    /**
     * 根据开始时间和结束时间查询重大通知
     * @param startDate yyyy-MM-dd格式日期
     * @param endDate yyyy-MM-dd格式日期
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻列表：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadContextLibOfNotice.do")
    fun getNoticeNews(@Field("startDate") startDate: String,
                      @Field("endDate") endDate: String,
                      @Field("size") size: Int,
                      @Field("page") page: Int): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 获取报纸列表
     *
     * [BaseResponse.data]返回报纸列表：[NewsPaperBo]
     */
    @POST("loadePaperInfo.do")
    fun getNewspapers(): Observable<BaseResponse<List<NewsPaperBo>?>>

    /**
     * 根据新闻编号获取文章文字
     * @param cntxId 新闻Id
     *
     * [BaseResponse.data]返回文章文字：[NewsContentBo]
     */
    @FormUrlEncoded
    @POST("loadAticleWordById.do")
    fun getArticleContentById(@Field("cntxId") cntxId: String): Observable<BaseResponse<NewsContentBo?>>

    /**
     * 根据新闻编号获取评论列表
     * @param cntxId 新闻Id
     * @param adv 是否广告
     * @param size 分页大小
     * @param page 页码
     * @param flag 标志
     *
     * [BaseResponse.data]返回评论列表：[NewsCommentBo]
     */
    @FormUrlEncoded
    @POST("loadCommentBycntxId.do")
    fun getNewsComments(@Field("userId") userId: String,
                        @Field("cntxId") cntxId: String,
                        @Field("adv") adv: String,
                        @Field("size") size: Int,
                        @Field("page") page: Int,
                        @Field("flag") flag: Int = 1): Observable<BaseResponse<List<NewsCommentBo>?>>

    /**
     * 根据Id获取图集
     * @param cntxId id
     *
     * [BaseResponse.data]返回新闻实体：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadGalleryById.do")
    fun getGalleryById(@Field("cntxId") cntxId: String): Observable<BaseResponse<NewsBo?>>

    /**
     * 根据街道获取新闻
     * @param streetId 街道Id
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻列表：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadStreetContext.do")
    fun getStreetNews(@Field("streetId") streetId: String,
                      @Field("size") size: Int,
                      @Field("page") page: Int): Observable<BaseResponse<List<NewsBo>?>>

    /**
     * 获取政务版直播列表
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回直播列表：[GovernmentZhiboBo]
     */
    @FormUrlEncoded
    @POST("loadLivesByGov.do")
    fun getGovernmentLives(@Field("size") size: Int,
                           @Field("page") page: Int): Observable<BaseResponse<List<GovernmentZhiboBo?>>>

    /**
     * Path segment for this interface's endpoints. Each API interface declares its own prefix, so
     * the same relative path in two interfaces can resolve to different URLs.
     */
    companion object {
        // The trailing slash matters when this is joined to a base URL, because Retrofit resolves
        // relative paths like loadAdv.do against the last slash. Without it, the final segment
        // would be replaced.
        const val pathPrefix = "remote-api/"
    }
}
