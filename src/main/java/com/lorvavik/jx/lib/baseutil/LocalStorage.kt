package com.lorvavik.jx.lib.baseutil

/**
 * 本地存储接口
 */
interface LocalStorage {
  /**
   * save
   * @param key
   * @param data
   */
  fun save(key: String, data: String): Boolean

  /**
   * get
   * @param key
   */
  operator fun get(key: String): String

  /**
   * 异步保存，结果通过 result 回调
   */
  fun saveAsync(key: String, data: String, result: (Boolean) -> Unit)

  /**
   * 异步读取，结果通过 result 回调
   */
  fun getAsync(key: String, result: (String) -> Unit)

  /**
   * delete
   * @param key
   */
  fun delete(key: String)
}
