/*
 * Describes one payment as Gson reads it: an id, the client, dates kept as strings, an Int value
 * and flags for advanceable, released and paid.
 */
package br.com.brasanex.model.dto

import br.com.brasanex.core.API

import com.google.gson.annotations.SerializedName

/**
 * Only id has no default, so code that builds a Payment must pass it. Nullable fields default to
 * null and the flags to false.
 */
data class Payment (
        @SerializedName("id") val id: String,
        @SerializedName("client") val client: API.Client? = null,
        @SerializedName("serviceDate") val serviceDate: String? = null,
        @SerializedName("date") val date: String? = null,
        @SerializedName("value") val value: Int = 0,
        @SerializedName("releaseDate") val releaseDate: String? = null,
        @SerializedName("advanceable") val advanceable: Boolean = false,
        @SerializedName("released") val released: Boolean = false,
        @SerializedName("paid") val paid: Boolean = false
)
