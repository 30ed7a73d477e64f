package br.com.brasanex.model.dto

import br.com.brasanex.core.API

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Bank-list reply. value defaults to an empty list.
 */
data class ResBanks (
        @SerializedName("status") val status: Int = 0,
        @SerializedName("type") val type: String = "",
        @SerializedName("message") val message: String = "",
        @SerializedName("value")
        @Expose(deserialize = false)
        val value: List<API.Bank> = ArrayList()
)
