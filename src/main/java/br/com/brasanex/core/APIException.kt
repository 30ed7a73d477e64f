package br.com.brasanex.core

/**
 * The text is the Exception's own message and is also kept in erroMessage.
 */
class APIException(type: String, message: String) : Exception(message) {
    var type = ""
    var erroMessage = ""

    fun getErrorMessage() : String {
        return erroMessage
    }

    init {
        this.type = type
        this.erroMessage = message
    }

}
