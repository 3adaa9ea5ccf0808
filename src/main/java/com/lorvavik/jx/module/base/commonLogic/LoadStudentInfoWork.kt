package com.lorvavik.jx.module.base.commonLogic

import androidx.lifecycle.MutableLiveData
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import kotlin.concurrent.thread

/**
 * The signed-in student's profile: starts from the copy kept by StudentInfoStorage; refresh()
 * loads it from the passport on a worker thread (getUserInfo blocks), keeps it and posts it.
 */
object LoadStudentInfoWork {

    /**
     * Starts from the stored copy, so pages show the profile before the first refresh.
     */
    val studentInfoData = MutableLiveData<UserInfoResp.Data?>(StudentInfoStorage.get())

    /** callback runs on the worker thread */
    fun refresh(callback: ((Result<UserInfoResp.Data>) -> Unit)? = null) {
        thread {
            OKAccountDataInterface.getUserInfo({
                set(it)
                // The profile is stored and posted before the callback runs.
                callback?.invoke(Result.success(it))
            }, { msg, code ->
                callback?.invoke(Result.failure(IllegalStateException("$msg ($code)")))
            }, HttpCancelHandle())
        }
    }

    /** the profile's phone after a change of the bound number */
    fun updatePhone(phone: String) {
        // Nothing happens when no profile is loaded.
        studentInfoData.value?.let {
            it.tel = phone
            set(it)
        }
    }

    /** forgets the profile (the session ended) */
    fun clear() = set(null)

    private fun set(info: UserInfoResp.Data?) {
        StudentInfoStorage.save(info)
        // postValue, because set also runs on the worker thread. Observers get the value later, on
        // the main thread.
        studentInfoData.postValue(info)
    }
}
