package com.network.api

import com.bean.EltariaIndexBo
import com.bean.GbhNewsBo
import com.bean.GbhResBo
import com.network.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Paged calls here take size before page and both are Int, so a swapped pair compiles without
 * error. updateFavouriteGbh sends flag 1 to add and 0 to remove.
 */
interface RemoteGbhresApi {

    /**
     * 根据用户Id获取广电资源List
     * @param userId 用户Id
     * @param size 分页大小
     *
     * [BaseResponse.data]返回广电资源集合：[GbhResBo]
     */
    @FormUrlEncoded
    @POST("loadGbhList.do")
    fun getGbhList(@Field("userId") userId: String,
                   @Field("size") size: Int,
                   @Field("page") page: Int): Observable<BaseResponse<List<GbhResBo?>>>

    /**
     * 更新用户喜好的资源Id
     * @param userId 用户Id
     * @param resId 资源Id
     * @param flag 1、增加；0、删除
     *
     * [BaseResponse.data]返回状态
     */
    @FormUrlEncoded
    @POST("updateMyFavouriteGbh.do")
    fun updateFavouriteGbh(@Field("userId") userId: String,
                           @Field("resId") resId: String,
                           @Field("flag") flag: Int): Observable<BaseResponse<Boolean?>>

    /**
     * 根据栏目获取新闻
     * @param channelId 栏目Id
     * @param sort 排序字段
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻列表：[GbhNewsBo]
     */
    @FormUrlEncoded
    @POST("loadGbhContextLibByChannel.do")
    fun getGbhChannelNews(@Field("channelId") channelId: String,
                          @Field("sort") sort: String,
                          @Field("size") size: Int,
                          @Field("page") page: Int): Observable<BaseResponse<List<GbhNewsBo?>>>

    /**
     * 获取用户的广电新闻列表
     * @param userId 用户Id
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻集合：[GbhNewsBo]
     */
    @FormUrlEncoded
    @POST("loadMyGbhContextList.do")
    fun getMyGbhNews(@Field("userId") userId: String,
                     @Field("size") size: Int,
                     @Field("page") page: Int): Observable<BaseResponse<List<GbhNewsBo?>>>

    /**
     * 根据广电资源Id和新闻分页获取广电新闻信息
     * @param userId 用户Id
     * @param id 资源Id
     * @param size 分页大小
     * @param page 页码
     *
     * [BaseResponse.data]返回新闻集合：[EltariaIndexBo]
     */
    @FormUrlEncoded
    @POST("loadGbhContextLibById.do")
    fun getGbhNewsById(@Field("userId") userId: String,
                       @Field("id") id: String,
                       @Field("size") size: Int,
                       @Field("page") page: Int): Observable<BaseResponse<EltariaIndexBo?>>

    /**
     * Path segment for the endpoints in this interface, kept separate from the other API prefixes.
     */
    companion object {
        // Keep the trailing slash so relative paths such as loadGbhList.do are appended to this
        // segment and do not replace it.
        const val pathPrefix = "remote-gbhres-api/"
    }
}
