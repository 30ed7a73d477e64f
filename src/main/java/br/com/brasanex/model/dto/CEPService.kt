/*
 * Retrofit service that POSTs a bodyRequest as JSON to getStates and reads the reply as CEP.
 */
package br.com.brasanex.model.dto

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface CEPService {
    @Headers("Content-Type: application/json")
    @POST("getStates")
    fun buscarCEP(@Body body: bodyRequest): Call<CEP>
}
