package br.com.brasanex.model.dto

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * args is a Gson JsonObject, so Gson writes it as the plain JSON object of the arguments.
 */
data class bodyRequest(

    @SerializedName("type")
    var type: String,

    @SerializedName("name")
    var name: String,

    @SerializedName("args")
    var args: JsonObject,
)
