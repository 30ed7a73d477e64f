package br.com.brasanex.model.dto

import com.google.gson.annotations.SerializedName

/**
 * The review inside a Service reply. Every field has a default, so Gson can build it.
 */
data class Review(

       @SerializedName("score")
       val score: Double = 0.0,

       @SerializedName("body")
       val body: String? = null,

       @SerializedName("date")
       val date: String? = null,

)
