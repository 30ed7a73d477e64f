package br.com.brasanex.model.dto

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

/**
 * Gson serializes a JSONObject by reflection on its fields, not as plain JSON, so args may not
 * appear as the expected object.
 */
data class bodyRequest(

    @SerializedName("type")
    var type: String,

    @SerializedName("name")
    var name: String,

    @SerializedName("args")
    var args: JSONObject,
)
