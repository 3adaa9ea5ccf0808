/*
 * A string map whose plain get and put throw, so values go through typed accessors that store
 * everything as strings.
 */
package com.lorvavik.component.module

abstract class Setting : HashMap<String, String>() {
    override fun get(key: String): String? {
        throw IllegalStateException("Not allowed")
    }
    override fun put(key: String, value: String): String? {
        throw IllegalStateException("Not allowed")
    }

    fun putString(key: String, value: String){
        super.put(key, value)
    }

    fun getString(key: String, defaultValue: String? = null): String?{
        return super.get(key) ?: defaultValue
    }

    fun putInt(key: String, value: Int){
        putString(key, value.toString())
    }

    fun getInt(key: String, defaultValue: Int) : Int {
        // A stored value that is not a valid integer throws NumberFormatException rather than
        // falling back to the default.
        return getString(key)?.toInt() ?: defaultValue
    }

    fun putLong(key: String, value: Long){
        putString(key, value.toString())
    }

    fun getLong(key: String, defaultValue: Long) : Long {
        return getString(key)?.toLong() ?: defaultValue
    }

    fun putBoolean(key: String, value: Boolean){
        putInt(key, if(value) 1 else 0)
    }

    fun getBoolean(key: String, defaultValue: Boolean = false) : Boolean {
        // Booleans are stored as "1" or "0"; only a stored 1 reads true, so a stored "2" reads
        // false.
        return getInt(key, if(defaultValue) 1 else 0) == 1
    }
}
