package com.network.api

import com.bean.UserBo
import com.network.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 用户相关api接口
 */
interface RemoteUserApi {

    /**
     * 用户登录
     * @param phone 手机号码
     * @param password 用户密码
     *
     * [BaseResponse.data]返回用户：[UserBo]
     */
    @FormUrlEncoded
    @POST("login.do")
    fun login(@Field("phone") phone: String, @Field("password") password: String): Observable<BaseResponse<UserBo?>>

    /**
     * 获取用户详情
     *
     * [BaseResponse.data]返回用户：[UserBo]
     */
    @FormUrlEncoded
    @POST("loadUserInfo.do")
    fun getUserInfo(@Field("userId") userId: String): Observable<BaseResponse<UserBo?>>

    /**
     * 更新用户实名认证信息
     * @param realName 真实姓名
     * @param idNumber 身份证号码
     * @param userId 用户Id
     * [BaseResponse.data]
     */
    @FormUrlEncoded
    @POST("updateUser.do")
    fun updateUser(@Field("realName") realName: String,
                   @Field("idNumber") idNumber: String,
                   @Field("userId") userId: String): Observable<BaseResponse<Any?>>

    /**
     * 根据手机号码重置用户密码
     * @param phone 手机号码
     * @param password 用户密码
     * @param timestamp 时间戳，默认为当前时间
     */
    @FormUrlEncoded
    @POST("resetPassword.do")
    fun resetPassword(@Field("phone") phone: String,
                      @Field("password") password: String,
                      @Field("timestamp") timestamp: Long? = System.currentTimeMillis()): Observable<BaseResponse<Any?>>

    /**
     * 通过用户Id和platform修改用户信息
     * @param userId 用户Id
     * @param logPlatform platform定义：mobile：移动兼容版，pc/pad：pc/pad版，cn/tj/其他：市内或外省拨号
     * @param logMark 日志标志
     *
     * [BaseResponse.data]更新成功返回true，否则返回false；
     */
    @FormUrlEncoded
    @POST("todoPostUserPlatform.do")
    fun postUserPlatform(@Field("userId") userId: String,
                         @Field("logPlatform") logPlatform: String,
                         @Field("logMark") logMark: String): Observable<BaseResponse<Boolean?>>

    companion object {
        // The trailing slash keeps relative paths such as login.do appended to this segment when
        // the prefix is joined to a base URL.
        const val pathPrefix = "remote-user-api/"
    }
}
