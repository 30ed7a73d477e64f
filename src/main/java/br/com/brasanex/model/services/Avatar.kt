package br.com.brasanex.model.services

import br.com.brasanex.model.dto.ResAvatar
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Posts the setAvatar function-call envelope; the reply carries the result in "value".
 */
interface Avatar {
    @POST("setAvatar")
    fun setAvatar(@Header("deviceId") deviceId: String, @Body body: RequestBody): Call<ResAvatar>
}
