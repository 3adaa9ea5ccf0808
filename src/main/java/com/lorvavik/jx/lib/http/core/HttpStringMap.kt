/*
 * A concurrent map of string keys to string values; like its ConcurrentHashMap base, it rejects
 * null keys and values.
 */
package com.lorvavik.jx.lib.http.core

import java.util.concurrent.ConcurrentHashMap

class HttpStringMap : ConcurrentHashMap<String, String> {

    constructor() : super()

    constructor(initialCapacity: Int, loadFactor: Float) : super(initialCapacity, loadFactor)
}
