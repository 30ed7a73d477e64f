/*
 * Holds one service record that Gson maps by the serialized names, nesting client, status, address
 * and price type from API and a Review.
 */
package br.com.brasanex.model.dto

import br.com.brasanex.core.API

import com.google.gson.annotations.SerializedName

/**
 * Only id, poolId and description lack defaults, so Kotlin callers must supply those three.
 */
data class Service (

    @SerializedName("id")
    val id: String,

    @SerializedName("poolId")
    val poolId: MutableList<String>,

    @SerializedName("client")
    val client: API.Client? = null,

    @SerializedName("status")
    val status: API.ServiceStatus? = null,

    @SerializedName("review")
    val review: Review? = null,

    @SerializedName("address")
    val address: API.Address? = null,

    @SerializedName("value")
    val value: Int = 0,

    @SerializedName("startDate")
    val startDate: String? = null,

    @SerializedName("endDate")
    val endDate: String? = null,

    @SerializedName("priceType")
    val priceType: API.PriceType? = null,

    @SerializedName("canClaimExecuted")
    val canClaimExecuted: Boolean = false,

    @SerializedName("description")
    val description: String,

)
