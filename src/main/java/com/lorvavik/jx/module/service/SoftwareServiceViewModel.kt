/*
 * Loads a list of help-service entries from the server and exposes it to the UI through LiveData.
 * loadList builds one POST request with the user's uid and token plus fixed filter values, and
 * asks for the response to be parsed as HelpServices. On success the parsed list replaces the list
 * value; on failure the message is published through errorMessage. Every request is tied to one
 * shared cancel handle, which onCleared cancels when the ViewModel is torn down. testDataa builds
 * a fixed local list of entries in the same shape that the server returns.
 */
package com.lorvavik.jx.module.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.service.model.bean.origin.HelpServices
import com.lorvavik.jx.module.service.model.bean.origin.HelpServices.HelpService

/**
 * 软件工具
 */
class SoftwareServiceViewModel : ViewModel() {

    /**
     * Holds the last list delivered by loadList; it stays unset until the first successful
     * response arrives, so observers get nothing before then.
     */
    private val _list = MutableLiveData<List<HelpService>>()
    /**
     * Read-only view of the list, so only this class can change it; each successful load replaces
     * the whole list rather than appending to it.
     */
    val list: LiveData<List<HelpService>>
        get() = _list
    /**
     * Starts with a non-null default string, so an observer that attaches before any request
     * finishes receives this value at once, not null.
     */
    private val _errorMessage = MutableLiveData("ViewBinding.toast.null")
    /**
     * Read-only view of the latest failure message; a later failure overwrites the earlier one,
     * and a success does not clear it.
     */
    val errorMessage: LiveData<String>
        get() = _errorMessage

    /**
     * One handle is shared by every request loadList starts, so a single cancel call in onCleared
     * covers whatever is still attached to it.
     */
    private val cancelHandler = HttpCancelHandle()

    /**
     * Each call starts a new request and does not check for or cancel one already running, so two
     * quick calls can both deliver results, and the one that arrives last wins. When no argument
     * is given, an empty string is sent as lmm.
     */
    fun loadList(deviceSign: String = "") {
        // The relative path is appended to baseHost with no separator added, so the final address
        // depends on how baseHost ends.
        val url = OkayUrls.baseHost + "sapi/message/help/list"
        // The chain only configures the request until request() runs, which is why both callbacks,
        // the gzip setting and the cancel handle are attached before it. The response body is
        // parsed into HelpServices before onSuccess sees it.
        OkayHttpPost().entity(url, HelpServices::class.java)
            .params {
                // uid and token are read from OKUser when each call runs, so a request always
                // carries the session values current at that moment, not those from when the
                // ViewModel was created.
                it.put("uid", OKUser.uid)
                it.put("token", OKUser.token)
                it.put("lmm", deviceSign)
                // serviceType and isHighlight are fixed at 2 on every call, so this ViewModel only
                // ever asks the server for that one combination; callers can change only the lmm
                // value.
                it.put("serviceType", 2)
                it.put("isHighlight", 2)
            }.onSuccess {
                // Both data and its list may be null; either case publishes an empty list rather
                // than null. For example, a response whose data field is missing still leaves
                // observers with an empty, non-null list.
                _list.value = it.data?.list ?: emptyList()
            }.onFailed { msg, code ->
                _errorMessage.value = msg
            }.gzip(false).cancelHandle(cancelHandler).request()
    }

    /**
     * Runs once when the owning screen is finished for good, after which this ViewModel receives
     * no more loadList calls.
     */
    override fun onCleared() {
        // cancel when clear
        cancelHandler.cancel()
        // The cancel call comes first so that a response arriving during teardown is dropped and
        // does not write into this ViewModel's LiveData after it has been cleared.
        super.onCleared()
    }

    /**
     * Builds a fixed local list of 64 HelpService entries without any network call, so it does not
     * depend on OKUser or the server.
     */
    private fun testDataa(): List<HelpService> {
        // listOf returns a read-only list, which matches the List type that _list holds.
        return listOf(
            HelpService().apply {
                // apply sets the fields on a fresh HelpService and returns that same object, so
                // each list element is a separate instance even where the values repeat.
                name = "就分开发"
                // Every entry here has an empty icon value, so any code that shows these entries
                // gets no icon source from them.
                icon = ""
                // Every entry points to the same url, so opening any of them leads to the same
                // page.
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "fadsf"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                // From this entry on, the name and the other values repeat unchanged, so the
                // entries differ only by their position in the list.
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
            HelpService().apply {
                // The last entry repeats the values of the ones before it, and the trailing comma
                // after it is allowed in a Kotlin argument list.
                name = "发发大水发大水发送"
                icon = ""
                url = "https://baidu.com"
            },
        )
    }
}
