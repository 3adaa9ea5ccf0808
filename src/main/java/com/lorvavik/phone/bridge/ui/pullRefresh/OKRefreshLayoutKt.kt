/*
 * Extension functions that call SmartRefreshLayout load-more methods by reflection, so they work
 * whether the library spells the name LoadMore or Loadmore. Each looks up the LoadMore name first
 * with getDeclaredMethod and falls back to the Loadmore name when that lookup throws, then invokes
 * the method on the receiver. If neither name exists, the exception from the second lookup escapes
 * to the caller. Most of these functions return the receiver for chaining. The two listener
 * setters load the listener interface by either spelling, wrap the Kotlin callback in a dynamic
 * proxy that implements it, and pass the proxy to the matching setter.
 */
@file:JvmName("OKRefreshLayoutKt")

package com.lorvavik.phone.bridge.ui.pullRefresh

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

fun SmartRefreshLayout.isEnableLoadMoreCompat():Boolean{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("isEnableLoadMore");
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("isEnableLoadmore");
    }
    // getDeclaredMethod throws rather than returning null, so the safe call never skips the
    // invoke; the boxed result is cast to Boolean.
    return method?.invoke(this) as Boolean
}

/**
 * Int::class.java and Boolean::class.java are the primitive int and boolean types, so the lookup
 * matches primitive parameters.
 */
fun SmartRefreshLayout.finishLoadMoreCompat(delayed: Int, success: Boolean):SmartRefreshLayout{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadMore", Int::class.java, Boolean::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadmore", Int::class.java, Boolean::class.java);
    }
    method?.invoke(this,delayed,success)
    return this
}

fun SmartRefreshLayout.finishLoadMoreCompat(delayed: Int):SmartRefreshLayout{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadMore", Int::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadmore", Int::class.java);
    }
    method?.invoke(this,delayed)
    return this
}

fun SmartRefreshLayout.finishLoadMoreCompat():SmartRefreshLayout{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadMore");
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadmore");
    }
    method?.invoke(this)
    return this
}

fun SmartRefreshLayout.setNoMoreDataCompat(noMoreData: Boolean):SmartRefreshLayout{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("setNoMoreData",Boolean::class.java);
    } catch (e: Exception) {
        // The fallback is setEnableLoadmore, which takes "enable load more": the opposite of "no
        // more data", so the value is inverted for it.
        SmartRefreshLayout::class.java.getDeclaredMethod("setEnableLoadmore",Boolean::class.java)
    }
    // Example: noMoreData = true calls setNoMoreData(true), or setEnableLoadmore(false) when the
    // fallback was found.
    method?.invoke(this, if (method.name == "setNoMoreData") noMoreData else !noMoreData)
    return this;
}

fun SmartRefreshLayout.finishLoadMoreCompat(success: Boolean):SmartRefreshLayout{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadMore", Boolean::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("finishLoadmore", Boolean::class.java);
    }
    method?.invoke(this,success)
    return this
}

/**
 * Returns the Boolean that the library's autoLoadMore gives back; dragHeightRatio is looked up as
 * the primitive float type.
 */
fun SmartRefreshLayout.autoLoadMoreCompat(delayed: Int, dragHeightRatio: Float):Boolean{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("autoLoadMore",Int::class.java, Float::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("autoLoadmore",Int::class.java, Float::class.java);
    }
    return method?.invoke(this,delayed, dragHeightRatio) as Boolean
}

fun SmartRefreshLayout.autoLoadMoreCompat(delayed: Int):Boolean{
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("autoLoadMore",Int::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("autoLoadmore",Int::class.java);
    }
    return method?.invoke(this,delayed) as Boolean
}

/**
 * Returns nothing, so unlike most of these functions it cannot be chained.
 */
fun SmartRefreshLayout.setEnableLoadMoreCompat(enabled: Boolean) {
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("setEnableLoadMore",Boolean::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("setEnableLoadmore",Boolean::class.java);
    }
    method?.invoke(this,enabled)
}

fun SmartRefreshLayout.setEnableLoadMoreWhenContentNotFullCompat(enabled: Boolean) {
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("setEnableLoadMoreWhenContentNotFull",Boolean::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("setEnableLoadmoreWhenContentNotFull",Boolean::class.java);
    }
    method?.invoke(this,enabled)
}

fun SmartRefreshLayout.setEnableAutoLoadMoreCompat(enabled: Boolean): SmartRefreshLayout {
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("setEnableAutoLoadMore",Boolean::class.java);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("setEnableAutoLoadmore",Boolean::class.java);
    }
    method?.invoke(this,enabled)
    return this
}

fun SmartRefreshLayout.setOnLoadMoreListenerCompat(listener: (RefreshLayout) -> Unit): SmartRefreshLayout {

    val cls =  try {
        // Class.forName throws when neither interface name is present, before any proxy is built.
        Class.forName("com.scwang.smartrefresh.layout.listener.OnLoadMoreListener")
    } catch (e: Exception) {
        Class.forName("com.scwang.smartrefresh.layout.listener.OnLoadmoreListener")
    };

    // The proxy is defined in SmartRefreshLayout's class loader, the same loader that resolved the
    // interface.
    val proxy = Proxy.newProxyInstance(SmartRefreshLayout::class.java.classLoader, arrayOf(cls), object : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
            // Only a call with exactly one RefreshLayout argument, under either spelling, reaches
            // the listener.
            return if ((method.name == "onLoadMore" || method.name == "onLoadmore") && args != null && args.size == 1 && args[0] is RefreshLayout) {
                listener.invoke(args[0] as RefreshLayout);
                Unit
            } else {
                // Other calls, such as Object methods, go to this handler object (invoking them
                // on the proxy would re-enter this handler without end).
                method.invoke(this, *(args ?: arrayOf()))
            }
        }

    });
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("setOnLoadMoreListener",cls);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("setOnLoadmoreListener",cls);
    }
    // The setter is looked up with the same interface class that the proxy implements, so its
    // parameter type matches the proxy.
    method?.invoke(this,proxy)
    return this;
}

/**
 * Same proxy scheme as setOnLoadMoreListenerCompat, but refresh and load-more calls are routed to
 * the two methods of the given listener.
 */
fun SmartRefreshLayout.setOnRefreshLoadMoreListenerCompat(listener: onRefreshLoadMoreListener): SmartRefreshLayout {

    val cls =  try {
        Class.forName("com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener")
    } catch (e: Exception) {
        Class.forName("com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener")
    };

    val proxy = Proxy.newProxyInstance(SmartRefreshLayout::class.java.classLoader, arrayOf(cls), object : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
            // onRefresh is matched by a single name; only the load-more branch accepts both
            // spellings.
            return if (method.name == "onRefresh" && args != null && args.size == 1 && args[0] is RefreshLayout) {
                listener.onRefresh(args[0] as RefreshLayout);
                Unit
            }else if((method.name == "onLoadMore" || method.name == "onLoadmore") && args != null && args.size == 1 && args[0] is RefreshLayout){
                listener.onLoadMore(args[0] as RefreshLayout);
                Unit
            } else {
                // Other calls, such as Object methods, go to this handler object.
                method.invoke(this, *(args ?: arrayOf()))
            }
        }

    });
    val method = try {
        SmartRefreshLayout::class.java.getDeclaredMethod("setOnRefreshLoadMoreListener",cls);
    } catch (e: Exception) {
        SmartRefreshLayout::class.java.getDeclaredMethod("setOnRefreshLoadmoreListener",cls);
    }
    method?.invoke(this,proxy)
    return this;
}
