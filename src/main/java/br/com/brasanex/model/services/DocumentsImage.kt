package br.com.brasanex.model.services

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Posts the setAllDocumentsImage function-call envelope; the reply carries the result in "value".
 */
interface DocumentsImage {
    @POST("setAllDocumentsImage")
    fun setAllDocumentsImage(@Header("deviceId") deviceId: String, @Body body: RequestBody): Call<ResponseBody>
}
