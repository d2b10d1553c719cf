package com.network.api

import com.bean.NewsBo
import com.bean.UserBo
import com.network.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * addFeedback sends the user under the lowercase field name userid, while every other call here
 * uses userId. The server sees only the annotation value. In postUserInfo, the defaults are
 * non-null strings, so an omitted argument is still sent: the literal 未设置, or 0 for sex. An
 * omitted argument is never dropped from the body. By contrast, the null defaults in
 * loginWithThirdParty and postMyCatalogs are left out of the request entirely. In addFavorite and
 * addComment, adv is a Boolean and goes out as the text true or false. contextIds, catalogs and
 * regions are single strings, so any list must be joined before the call, in whatever format the
 * server expects. Anonymous commenters pass userId 0, as documented for addComment and
 * addFeedback.
 */
interface RmctodoApi {

    /**
     * 添加用户意见反馈
     * @param userId 用户Id，匿名用户为0
     * @param comment 评论内容
     * @param ip ip
     * @param devicType 设备类型
     * @param devicId 设备Id
     *
     * [BaseResponse.data]返回是否成功，成功返回true，否则返回false
     */
    @FormUrlEncoded
    @POST("todoAddFeedback.do")
    fun addFeedback(@Field("userid") userId: String,
                    @Field("comment") comment: String,
                    @Field("ip") ip: String,
                    @Field("devicType") devicType: String,
                    @Field("devicId") devicId: String): Observable<BaseResponse<Boolean?>>

    /**
     * 根据新闻编号获取新闻详情
     * @param cntxId 新闻Id
     *
     * [BaseResponse.data]返回新闻：[NewsBo]
     */
    @FormUrlEncoded
    @POST("loadConextById.do")
    fun getNewsById(@Field("cntxId") cntxId: String): Observable<BaseResponse<NewsBo?>>

    /**
     * 用户登录
     * @param userMark 用户唯一标识
     * @param logType 登录类型
     * @param userDefaultName 默认用户昵称
     * @param userDefaultIcon 默认用户头像
     *
     * [BaseResponse.data]返回用户实体：[UserBo]
     */
    @FormUrlEncoded
    @POST("todoLogin.do")
    fun loginWithThirdParty(@Field("userMark") userMark: String,
                            @Field("logType") logType: String,
                            @Field("userDefaultName") userDefaultName: String? = null,
                            @Field("userDefaultIcon") userDefaultIcon: String? = null): Observable<BaseResponse<UserBo?>>

    /**
     * 更新用户基本信息
     * @param userId 用户Id
     * @param userName 用户昵称
     * @param userPhoto 用户头像
     * @param sex 性别
     * @param birthDay 生日
     * @param region 地区
     * @param education 教育水平
     * @param profession 职位
     * @param dialect 方言
     *
     * [BaseResponse.data]更新成功返回true，否则返回false；
     */
    @FormUrlEncoded
    @POST("todoPostUserInfo.do")
    fun postUserInfo(@Field("userId") userId: String,
                     @Field("userName") userName: String,
                     @Field("userPhoto") userPhoto: String = "未设置",
                     @Field("sex") sex: String = "0",
                     @Field("birthDay") birthDay: String = "未设置",
                     @Field("region") region: String = "未设置",
                     @Field("education") education: String = "未设置",
                     @Field("profession") profession: String = "未设置",
                     @Field("dialect") dialect: String = "未设置"): Observable<BaseResponse<Boolean?>>

    /**
     * 添加新闻书签
     * @param userId 用户Id
     * @param contextIds 新闻Ids集合
     * @param flag 类型标识
     * @param adv 是否广告
     *
     * [BaseResponse.data]返回状态
     */
    @FormUrlEncoded
    @POST("todoAddFavorite.do")
    fun addFavorite(@Field("userId") userId: String,
                    @Field("contextIds") contextIds: String,
                    @Field("flag") flag: String,
                    @Field("adv") adv: Boolean): Observable<BaseResponse<Boolean?>>

    /**
     * 添加评论
     * @param userId 用户Id，匿名用户为0
     * @param contextId 内容Id
     * @param adv 是否广告
     * @param comment 评论内容
     *
     * [BaseResponse.data]返回状态
     */
    @FormUrlEncoded
    @POST("todoAddComment.do")
    fun addComment(@Field("userId") userId: String,
                   @Field("contextId") contextId: String,
                   @Field("adv") adv: Boolean,
                   @Field("comment") comment: String): Observable<BaseResponse<Boolean?>>

    /**
     * 添加用户频道资源
     * @param userId 用户Id
     * @param catalogs 用户频道Ids
     * @param regions 用户地区Ids
     * @param flag 标志
     *
     * [BaseResponse.data]状态
     */
    @FormUrlEncoded
    @POST("todoPostMyCatalogs.do")
    fun postMyCatalogs(@Field("userId") userId: String,
                       @Field("flag") flag: String,
                       @Field("catalogs") catalogs: String? = null,
                       @Field("regions") regions: String? = null): Observable<BaseResponse<Boolean?>>

    /**
     * 通过用户Id和platform修改用户信息
     * @param userId 用户Id
     * @param logPlatform platform：mobile：移动兼容版，pc/pad：pc/pad版，cn/tj/其他：市内或外省拨号
     * @param logMark 日志标志
     *
     * [BaseResponse.data]更新成功返回true，否则返回false；
     */
    @FormUrlEncoded
    @POST("todoPostUserPlatform.do")
    fun postUserPlatform(@Field("userId") userId: String,
                         @Field("logPlatform") logPlatform: String,
                         @Field("logMark") logMark: String): Observable<BaseResponse<Boolean?>>

    /**
     * 登出
     * @param userId 用户编号
     * @param deviceToken 设备Id
     *
     * [BaseResponse.data]返回状态
     */
    @FormUrlEncoded
    @POST("todoUserLogout.do")
    fun logout(@Field("userId") userId: String,
               @Field("deviceToken") deviceToken: String): Observable<BaseResponse<Any?>>

    /**
     * 提交用户推送Id到系统
     * @param userId 用户Id
     * @param deviceToken 推送Id
     */
    @FormUrlEncoded
    @POST("todoSubmitClientPushToken.do")
    fun submitPushToken(@Field("userId") userId: String,
                        @Field("deviceToken") deviceToken: String): Observable<BaseResponse<Any?>>

    /**
     * Path segment for the write-style endpoints in this interface.
     */
    companion object {
        const val pathPrefix = "rmctodo-api/"
    }
}
