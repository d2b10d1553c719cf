package com.network.api

import com.bean.GovernmentZhiboBo
import com.bean.LiveBo
import com.bean.LiveCommentBo
import com.bean.LiveDetailBo
import com.network.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * getLiveComments sends its type under the capitalised field name ComType, and that spelling goes
 * on the wire, not the Kotlin parameter name. addLiveComment drops parentId from the body when it
 * is null. getLiveContents sends the sort order as flag, 1 oldest first and 0 newest first.
 */
interface RmcLiveApi {

    /**
     * 根据类型获取直播信息列表
     * @param channelId 内容编号
     *
     * [BaseResponse.data]返回LiveBo：[LiveBo]
     */
    @FormUrlEncoded
    @POST("loadLivesContexts.do")
    fun getChannelLives(@Field("channelId") channelId: String,
                        @Field("size") size: Int,
                        @Field("page") page: Int): Observable<BaseResponse<List<LiveBo?>>>

    /**
     * 获取内容详情信息
     * @param cntxId 内容编号
     *
     * [BaseResponse.data]返回LiveDetailBo：[LiveDetailBo]
     */
    @FormUrlEncoded
    @POST("loadDetailLiveData.do")
    fun getLiveDetail(@Field("cntxId") cntxId: String): Observable<BaseResponse<LiveDetailBo?>>

    /**
     * 获取直播或回看内容
     * @param cntxId id
     * @param size 分页大小
     * @param page 页码
     * @param flag 排序：1、正序；0、倒序
     *
     * [BaseResponse.data]返回GovernmentZhiboBo：[GovernmentZhiboBo]
     */
    @FormUrlEncoded
    @POST("loadDetailContsLiveById.do")
    fun getLiveContents(@Field("cntxId") cntxId: String,
                        @Field("size") size: Int,
                        @Field("page") page: Int,
                        @Field("flag") flag: Int): Observable<BaseResponse<List<GovernmentZhiboBo?>>>

    /**
     * 根据内容编号获取评论
     * @param cntxId 内容编号
     * @param size 分页大小
     * @param page 页码
     * @param comType 类型
     *
     * [BaseResponse.data]返回LiveCommentBo：[LiveCommentBo]
     */
    @FormUrlEncoded
    @POST("loadDetailCommentLiveById.do")
    fun getLiveComments(@Field("cntxId") cntxId: String,
                        @Field("size") size: Int,
                        @Field("page") page: Int,
                        @Field("ComType") comType: Int = 0): Observable<BaseResponse<List<LiveCommentBo?>>>

    /**
     * 添加直播评论
     * @param cntxId 内容ID
     * @param userId 用户ID，匿名用户为0
     * @param comment 评论内容
     * @param parentId 父评论编号，可null
     *
     * [BaseResponse.data]返回LiveCommentBo：[LiveCommentBo]
     */
    @FormUrlEncoded
    @POST("todoAddRmcLiveComment.do")
    fun addLiveComment(@Field("userId") userId: String,
                       @Field("comment") comment: String,
                       @Field("cntxId") cntxId: String,
                       @Field("parentId") parentId: String? = null): Observable<BaseResponse<LiveCommentBo?>>

    /**
     * Path segment for the live-broadcast endpoints in this interface.
     */
    companion object {
        // The trailing slash keeps relative paths such as loadLivesContexts.do appended to this
        // segment instead of replacing it.
        const val pathPrefix = "rmclive-api/"
    }
}
