package com.lorvavik.jx.lib.baseutil

/** The app's local storage (one SharedPreferences file, kept across launches). */
@get:JvmName("localStorageOfApp")
val localStorage: LocalStorage = SharedPreferencesLocalStorage("ok_local_storage")

fun getLocalStorage(): LocalStorage = localStorage

/** The value under [key] read as a [T]; null when there is none or it is no [T]. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <reified T> LocalStorage.get(key: String): T? = get(key) as? T

/**
 * 本地存储接口
 */
interface LocalStorage {
  /**
   * save
   * @param key
   * @param data
   */
  fun save(key: String, data: String?): Boolean

  /**
   * get
   * @param key
   * @return null when nothing is stored under key
   */
  operator fun get(key: String): String?

  /**
   * 异步保存，结果通过 result 回调
   */
  fun saveAsync(key: String, data: String, result: (Boolean) -> Unit)

  /**
   * 异步读取，结果通过 result 回调
   */
  fun getAsync(key: String, result: (String?) -> Unit)

  /**
   * delete
   * @param key
   */
  fun delete(key: String)
}
