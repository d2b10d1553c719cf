/*
 * Declares Retrofit calls to a shop service: addMember posts a form-encoded member record,
 * getGoods queries goods, and the companion holds the shop base address.
 */
package com.network.api

import com.bean.GoodsBo
import com.eltaria.utils.PropertiesUtil
import com.network.BaseResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ShopApi {
    @FormUrlEncoded
    @POST("addMember.do")
    fun addMember(@Field("mobile") mobile: String,
                  @Field("userFace") userFace: String,
                  @Field("userId") userId: String,
                  @Field("userName") userName: String): Observable<BaseResponse<Any?>>

    /**
     * room and keyword go in the URL query string, not a form body.
     */
    @GET("goods.do")
    fun getGoods(@Query("room") room: String,
                 @Query("keyword") keyword: String): Observable<BaseResponse<List<GoodsBo>?>>

    companion object {
        // Read once, when the companion object is first used.
        val shopApiAddress: String = PropertiesUtil.getShopApiAddress()
    }
}
