/*
 * Holds the reply to a CEP lookup: a status code, error text and type, and a raw Gson value
 * object. Each field has a default, so a missing key leaves it zero or empty.
 */
package br.com.brasanex.model.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Jackson skips the codibge and codestado keys when it reads this class; Gson does not read this
 * annotation.
 */
@JsonIgnoreProperties("codibge", "codestado")
data class CEP (
        @SerializedName("status") val status: Int = 0,
        @SerializedName("error") val error: String = "",
        @SerializedName("error_type") val errorType: String = "",
        @SerializedName("value")
        @Expose(deserialize = false)
        val value: JsonObject = JsonObject()
)
