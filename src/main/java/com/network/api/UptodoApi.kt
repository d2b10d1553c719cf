/*
 * Retrofit endpoint that uploads one multipart file part and returns an Observable of a
 * BaseResponse wrapping a String; basePath holds a relative path prefix.
 */
package com.network.api

import com.network.BaseResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UptodoApi {

    @Multipart
    @POST("doIconUpload.do")
    fun uploadIcon(@Part file: MultipartBody.Part): Observable<BaseResponse<String>>

    companion object {
        const val basePath = "uptodo-api/"
    }
}
