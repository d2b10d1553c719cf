/*
 * Declares Retrofit endpoints that return RxJava Observables of raw Gson JsonObject: a
 * reverse-geocoding GET with location and key query parameters, and a POST to a URL the caller
 * supplies.
 */
package com.network.api

import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ThirdPartyApi {

    /**
     * Relative to the map service's address (PropertiesUtil.getMapApiUrl).
     */
    @GET("v3/geocode/regeo")
    fun regeo(
        @Query("location") point: String,
        @Query("key") key: String = "YOUR_AMAP_KEY"
    ): Observable<JsonObject>

    @POST
    fun postToUrl(@Url url: String?, @Body body: RequestBody?): Observable<JsonObject>

    companion object {
        const val baseUrl = "https://www/baidu.com/"
    }
}
