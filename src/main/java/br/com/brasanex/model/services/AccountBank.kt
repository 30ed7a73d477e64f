package br.com.brasanex.model.services

import br.com.brasanex.model.dto.ResBankAccount
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Posts the setBankAccount function-call envelope; the reply carries the result in "value".
 */
interface AccountBank {
    @POST("setBankAccount")
    fun setBankAccount(@Header("deviceId") deviceId: String, @Body body: RequestBody): Call<ResBankAccount>
}
