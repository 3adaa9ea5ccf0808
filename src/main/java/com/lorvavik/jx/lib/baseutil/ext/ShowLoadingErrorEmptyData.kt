package com.lorvavik.jx.lib.baseutil.ext

import android.view.View
import java.lang.ref.WeakReference

//错误布局, loading布局, empty布局, data布局 提供工具类

private const val key_loading = "layout_change_able_x86_loading"
private const val key_error = "layout_change_able_x86_error"
private const val key_empty = "layout_change_able_x86_empty"
private const val key_data = "layout_change_able_x86_data"


fun View.visibilityShow(){
    this.visibility = View.VISIBLE
}

fun View.visibilityGone(){
    this.visibility = View.GONE
}

fun View.visibilityInvisible(){
    this.visibility = View.INVISIBLE
}


//把view 设置为 一个 root view, 变换它里面的四种布局, 传入 null 的布局会被移除
/** 提供四种类型的 view, 同一时间只显示一个 */
fun View.initLayoutChangeAble(loading:View?, error: View?, empty: View?, dta: View?){
    if (loading == null){
        removeKeyValue(key_loading)
    }else{
        // Views are held through weak references in the tag cache keyed by this root view; they
        // stay reachable through the root's own hierarchy.
        setKeyValue(key_loading,WeakReference(loading))
    }
    if (error == null){
        removeKeyValue(key_error)
    }else{
        setKeyValue(key_error,WeakReference(error))
    }
    if (empty == null){
        removeKeyValue(key_empty)
    }else{
        setKeyValue(key_empty,WeakReference(empty))
    }
    if (dta == null){
        removeKeyValue(key_data)
    }else{
        setKeyValue(key_data,WeakReference(dta))
    }
}


fun View.showLoadingLayout(){
    // Slots never set or cleared are skipped; values that are not View references are ignored.
    getKeyValue(key_empty)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_error)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_data)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    // Others are hidden before the target is shown, so only one of the four is visible at a time.
    getKeyValue(key_loading)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityShow()
    }
}

fun View.showErrorLayout(){
    getKeyValue(key_empty)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_error)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityShow()
    }
    getKeyValue(key_data)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_loading)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }

}


fun View.showEmptyLayout(){
    getKeyValue(key_empty)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityShow()
    }
    getKeyValue(key_error)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_data)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_loading)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
}

fun View.showDataLayout(){
    getKeyValue(key_empty)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_error)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
    getKeyValue(key_data)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityShow()
    }
    getKeyValue(key_loading)?.let {
        ((it as? WeakReference<*>)?.get() as? View)?.visibilityGone()
    }
}

// The same helpers called with the root view as first argument (the student lists and record
// screens use this form); JVM names differ from the extensions above, which compile alike.
@JvmName("initLayoutChangeAbleOf")
fun initLayoutChangeAble(root: View, loading: View?, error: View?, empty: View?, dta: View?) =
    root.initLayoutChangeAble(loading, error, empty, dta)

@JvmName("showLoadingLayoutOf")
fun showLoadingLayout(root: View) = root.showLoadingLayout()

@JvmName("showErrorLayoutOf")
fun showErrorLayout(root: View) = root.showErrorLayout()

@JvmName("showEmptyLayoutOf")
fun showEmptyLayout(root: View) = root.showEmptyLayout()

@JvmName("showDataLayoutOf")
fun showDataLayout(root: View) = root.showDataLayout()
