/*
 * Turns the JSON in an HTTP error body into an APIException carrying its type and message fields.
 */
package br.com.brasanex.core

import okhttp3.ResponseBody
import org.json.JSONObject

class Error {

    companion object {
        @JvmStatic
        fun parserError(errorBody: ResponseBody): APIException = try {
            val errorJson = JSONObject(errorBody.string())
            val type = errorJson.getString("type")
            val message = errorJson.getString("message")
            APIException(type, message)
        } catch (e: Exception) {
            // An unreadable body, invalid JSON or a missing field all end here.
            APIException("Erro Interno", "Erro Interno")
        }

    }
}
