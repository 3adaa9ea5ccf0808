/*
 * Attaches string-keyed values to any object through one shared weak-keyed map, so an owner's
 * entries go away once it is garbage collected. Each owner maps to a list of TagInfo pairs.
 * Setting replaces the first matching key in place or appends. Getting returns the first match or
 * null. Removing deletes the first match. The three extensions share one file-level lock, and the
 * owner-first functions only forward to them.
 */
package com.lorvavik.jx.lib.baseutil.ext

import java.util.Collections
import java.util.WeakHashMap

//缓存tag的地方   弱引用的map
private  val tagCache  = Collections.synchronizedMap(WeakHashMap<Any, MutableList<TagInfo>>())

@Synchronized fun Any.setKeyValue(key:String, value: Any){
    // The map compares owners with equals and hashCode, so two equal owners share one list.
    val tagInfoList = tagCache[this] ?: Collections.synchronizedList(arrayListOf<TagInfo>())
    tagCache[this] = tagInfoList

    var has = false
    for (itemTag: TagInfo in tagInfoList){
        if (itemTag.key == key){//如果已经存在, 直接设置
            itemTag.value = value
            has = true
            break
        }
    }
    if (!has){
        tagInfoList.add(TagInfo(key, value))
    }
}


@Synchronized fun Any.getKeyValue(key:String):Any?{
    tagCache[this]?.forEach {
        if (it.key == key){
            return it.value
        }
    }
    return null
}

@Synchronized fun Any.removeKeyValue(key:String){
    tagCache[this]?.forEach {
        if (it.key == key){
            // Returning right after the removal stops the loop before it steps the changed list
            // again.
            tagCache[this]?.remove(it)
            return
        }
    }
}

/** The owner-first forms of the three calls above, as many callers write them. */
@JvmName("setKeyValueOf")
fun setKeyValue(owner: Any, key: String, value: Any) = owner.setKeyValue(key, value)

@JvmName("getKeyValueOf")
fun getKeyValue(owner: Any, key: String): Any? = owner.getKeyValue(key)

@JvmName("removeKeyValueOf")
fun removeKeyValue(owner: Any, key: String) = owner.removeKeyValue(key)
