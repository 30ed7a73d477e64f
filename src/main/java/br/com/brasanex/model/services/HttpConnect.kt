package br.com.brasanex.model.services

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Posts a function-call envelope to the function named in the path.
 */
interface HttpConnect {
    @POST("{name}")
    fun call(@Path("name") name: String, @Header("deviceId") deviceId: String, @Body body: RequestBody): Call<ResponseBody>
}
