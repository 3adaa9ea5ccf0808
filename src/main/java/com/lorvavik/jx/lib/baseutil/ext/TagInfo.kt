package com.lorvavik.jx.lib.baseutil.ext

/** One key-value tag kept for an object by setKeyValue. */
class TagInfo(val key: String, var value: Any)
