package com.lorvavik.oksocketsdk

import org.json.JSONObject

/** A socket message listener: every message as text, and again as JSON when it is a JSON object. */
interface ISocketMessage {
    fun call(message: String)

    fun call(message: JSONObject?)
}
