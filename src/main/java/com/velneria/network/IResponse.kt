/*
 * Contract a response body implements to report success and an optional message.
 */
package com.velneria.network

/**
 * 接口返回数据的统一约定
 */
interface IResponse {
    fun isSuccess(): Boolean

    fun responseMessage(): String?
}
