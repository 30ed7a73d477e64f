/*
 * Reply that carries an API.BankAccount in value; status and the error fields default to zero or
 * empty.
 */
package br.com.brasanex.model.dto

import br.com.brasanex.core.API

import com.google.gson.annotations.SerializedName

data class ResBankAccount (
        @SerializedName("status") val status: Int = 0,
        @SerializedName("error") val error: String = "",
        @SerializedName("error_type") val errorType: String = "",
        @SerializedName("value") val value: API.BankAccount
)
