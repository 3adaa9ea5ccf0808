/*
 * Fetches a list of help service entries from the server with one POST request and publishes the
 * result through LiveData for the UI to observe. A call to loadList builds the request from the
 * signed-in user's uid and token plus an optional device value, and either the list or the error
 * message LiveData is updated when the response arrives. Every request made by loadList is
 * registered with one shared cancel handle, which onCleared cancels when the ViewModel is torn
 * down. loadList may be called any number of times, and each successful response replaces the
 * whole published list.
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

/**
 * Holds only the state for one screen's list: the last loaded entries, the last error text and the
 * cancel handle for in-flight requests.
 */
class HardwareServiceViewModel : ViewModel() {

    /**
     * Created with no initial value, so an observer receives nothing until the first successful
     * response sets it; after that it always holds a non-null list, possibly empty.
     */
    private val _list = MutableLiveData<List<HelpServices.HelpService>>()
    /**
     * Read-only view of _list, so only this class can change the list.
     */
    val list: LiveData<List<HelpServices.HelpService>> = _list

    /**
     * Unlike _list, this starts with a non-null string, and LiveData delivers that value to an
     * observer as soon as it subscribes, before any request has run or failed.
     */
    private val _errorMessage = MutableLiveData("ViewBinding.toast.null")
    /**
     * Exposed read-only; only the failure callback in loadList writes to it after construction.
     */
    val errorMessage: LiveData<String> = _errorMessage

    /**
     * One handle shared by all calls to loadList, so cancelling it in onCleared reaches every
     * request started through this ViewModel, not just the latest one.
     */
    private val cancelHandler = HttpCancelHandle()

    /**
     * deviceSign defaults to null and is passed unchanged as the lmm parameter; whether a null
     * value is sent or dropped is left to the HTTP library.
     */
    fun loadList(deviceSign: String? = null) {
        // Plain string concatenation with no separator added, so the URL is only well formed when
        // baseHost ends with a slash; for a host value ending in "/" the path is appended directly
        // after it.
        val url = (OkayUrls.baseHost + "sapi/message/help/list")
        // The class argument tells the library what to parse the response body into, which is why
        // resp in onSuccess is a HelpServices. On success, a null data or null list becomes an
        // empty list, so observers get an empty list instead of keeping stale entries. On failure
        // only the message is kept and the second callback argument is ignored. Both callbacks use
        // LiveData.setValue, which must run on the main thread, so this relies on the library
        // delivering callbacks there. Overlapping calls are not deduplicated: whichever response
        // arrives last decides what the list or error shows.
        OkayHttpPostEntity(url, HelpServices::class.java)
            .params { p ->
                p.put("uid", OKUser.uid)
                // Read from OKUser at the moment loadList is called, so a later login change needs
                // another loadList call to take effect.
                p.put("token", OKUser.token)
                // Sent for every call, including when deviceSign is null.
                p.put("lmm", deviceSign)
                // Fixed values, the same on every call and independent of deviceSign; changing
                // either changes what every request asks the server for.
                p.put("serviceType", 3)
                p.put("isHighlight", 2)
            }
            .onSuccess { resp ->
                _list.value = resp.data?.list ?: emptyList()
            }
            .onFailed { message, _ ->
                _errorMessage.value = message
            }
            .gzip(false)
            .cancelHandle(cancelHandler)
            .request()
    }

     // Sample entries for trying out the list without a server.
     private fun testDataa() = arrayOfNulls<HelpServices.HelpService>(64).let {
            // Builds a nullable array of exactly 64 slots, then fills each index 0 to 63 with a
            // fresh, separate instance, so editing one entry never affects another.
            it[0] = HelpServices.HelpService().apply {
                this.name = "就分开发"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            // Only the first three entries have distinct names; from index 3 on every entry
            // repeats the same name and url, which helps when checking how a long list with
            // identical rows scrolls and lays out.
            it[1] = HelpServices.HelpService().apply {
                this.name = "fadsf"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[2] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[3] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[4] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[5] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[6] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[7] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[8] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[9] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[10] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[11] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[12] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[13] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[14] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[15] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[16] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[17] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[18] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[19] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[20] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[21] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[22] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[23] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[24] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[25] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[26] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[27] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[28] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[29] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[30] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[31] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[32] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[33] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[34] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[35] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[36] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[37] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[38] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[39] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[40] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[41] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[42] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[43] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[44] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[45] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[46] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[47] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[48] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[49] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[50] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[51] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[52] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[53] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[54] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[55] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[56] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[57] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[58] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[59] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[60] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[61] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            it[62] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            // Index 63 is the last slot of the 64-slot array; adding another entry also requires
            // growing the array size, or the assignment throws ArrayIndexOutOfBoundsException.
            it[63] = HelpServices.HelpService().apply {
                this.name = "发发大水发大水发送"
                this.icon = ""
                this.url = "https://baidu.com"
            }
            // Returns the filled array from let; filterNotNull then turns Array<HelpService?> into
            // List<HelpService>, the type _list holds, and would quietly drop any slot left
            // unassigned instead of failing.
            it
        }.filterNotNull()

    /**
     * Called once when the owning scope finishes with this ViewModel; after this point no new
     * loadList calls are expected.
     */
    override fun onCleared() {
        // Cancels through the handle every loadList request was registered with, so requests still
        // in flight at teardown are cancelled together.
        cancelHandler.cancel()
        // The shared handle is cancelled before the base class teardown runs.
        super.onCleared()
    }

}
