package br.com.brasanex.core

/**
 * The Exception's own message stays null; read the text through getErrorMessage instead.
 */
class APIException(type: String, message: String) : Exception() {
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
