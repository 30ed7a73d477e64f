package br.com.brasanex.model.dto

import br.com.brasanex.model.services.States

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Retrofit service for getStates. It sends type, name and args as form fields, and Gson reads the
 * reply as States.
 */
interface GetStates {
    @FormUrlEncoded
    @POST("getStates")
    fun getstates(
            @Field("type") type: String,
            @Field("name") name: String,
            @Field("args[]") args: ArrayList<String>
    ): Call<States>
}
