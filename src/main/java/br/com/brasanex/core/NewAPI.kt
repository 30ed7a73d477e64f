/*
 * Builds a function-call JSON message that holds a function name and its argument object; the
 * class is an OkHttp WebSocketListener.
 */
package br.com.brasanex.core

import android.content.Context
import android.util.Log
import okhttp3.WebSocketListener
import org.json.JSONException
import org.json.JSONObject

class NewAPI(context: Context): WebSocketListener() {

    private var _context = context
    private val TAG = "API-sdkgen"

    /**
     * Lets Java callers catch the JSONException that JSONObject.put declares.
     */
    @Throws(JSONException::class)
    fun startWebsocket(functionName: String, args: JSONObject, ret: API.Callback<JSONObject>) {
        Log.e("TAG", "functionName:"+functionName)
        var json = JSONObject()
        json.put("type","function-call")
        json.put("name",functionName)
        json.put("args", args)


    }
}
