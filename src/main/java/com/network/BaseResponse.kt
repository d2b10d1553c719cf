/*
 * Maps a server reply's common envelope through Gson, accepting alternate field names, and reports
 * its success and message to the network layer.
 */
package com.network

import com.google.gson.annotations.SerializedName
import com.velneria.baseblock.base.Base
import com.velneria.network.IResponse

open class BaseResponse<T> : Base(), IResponse {
    /**
     * 操作是否成功
     */
    @SerializedName(value = "isSuccess")
    var success: Boolean? = null

    /**
     * 返回码
     */
    @SerializedName(value = "code", alternate = ["retCode"])
    var code: Int = 0

    /**
     * 返回信息
     */
    @SerializedName(value = "msg", alternate = ["message"])
    var message: String? = ""

    /**
     * 业务数据
     */
    @SerializedName(value = "data", alternate = ["datas", "obj", "rtnObject"])
    var data: T? = null


    /**
     * An explicit isSuccess flag wins over code; without it only code 0 succeeds, so code 5 with
     * isSuccess true still counts as success.
     */
    override fun isSuccess(): Boolean {
        success?.let {
            return it
        }
        return code == 0
    }

    override fun responseMessage(): String {
        return message ?: ""
    }
}
