/*
 * Holds one review as Gson maps it by the serialized names: a numeric score, name, body and
 * optional date.
 */
package br.com.brasanex.model.dto

import com.google.gson.annotations.SerializedName

data class Review2(

       @SerializedName("score")
       val score: Double,

       @SerializedName("date")
       val date: String? = null,

       @SerializedName("name")
       val name: String,

       @SerializedName("body")
       val body: String,

)
