package br.com.brasanex.model.dto

import br.com.brasanex.core.API

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Bank-list reply. The JSON key type fills error and the key message fills errorType. value
 * defaults to an empty list.
 */
data class ResBanks (
        @SerializedName("status") val status: Int = 0,
        @SerializedName("type") val error: String = "",
        @SerializedName("message") val errorType: String = "",
        @SerializedName("value")
        @Expose(deserialize = false)
        val value: List<API.Bank> = ArrayList()
)
