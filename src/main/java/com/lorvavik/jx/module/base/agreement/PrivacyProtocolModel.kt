/*
 * Asks the server whether the agreement has changed and copies the answer into
 * PrivacyProtocolStorage. pullProtocolVersion calls the private request. The request posts the
 * stored version (or "0") and the config sign, plus token and uid when a user is logged in. It
 * then hands a non-null data block to the success callback. The success path reads the stored
 * version before overwriting it, so the first pull on a device only records the version and clears
 * any pending update.
 */
package com.lorvavik.jx.module.base.agreement

import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls

object PrivacyProtocolModel {

    private const val PRIVACY_PROTOCOL_CONFIG = "SEPARATE_CONFIRM_PROTOCOL"

    /**
     * A reply with no data block goes to failed with both arguments null, so success always
     * receives non-null data.
     */
    private fun getAgreementUpdateInfo(success: (data: AgreementUpdateResponse.Data) -> Unit, failed: (errorMsg: String?, errorCode: Int?) -> Unit){
        val url = OkayUrls.baseHost + "sapi/platform/app_config/new_protocol"
        OkayHttpPost().url(url)
            .setResponseType(AgreementUpdateResponse::class.java)
            .params{
                if(OKUser.isLogin()){
                    this.put("token", OKUser.token)
                        .put("uid", OKUser.uid)
                }
                this.put("config_sign", PRIVACY_PROTOCOL_CONFIG)
                    .put("config_version", PrivacyProtocolStorage.getPrivacyProtocolVersion() ?: "0")
                    .put("need_data", 1)
                    .put("product_id", 3)
            }
            .onSuccess {
                if (it.data == null) {
                    failed.invoke(null, null)
                    return@onSuccess
                }
                success.invoke(it.data!!)
            }
            .onFailed{
                    errorMessage, errorCode -> failed.invoke(errorMessage, errorCode)
            }
            .request()

    }

    fun pullProtocolVersion(){
        getAgreementUpdateInfo(success = {
            if (PrivacyProtocolStorage.getPrivacyProtocolVersion().isNullOrEmpty() || PrivacyProtocolStorage.getPrivacyProtocolVersion() == "0"){
                PrivacyProtocolStorage.savePrivacyProtocolUpdateStatus("0")
                PrivacyProtocolStorage.savePrivacyProtocolUpdateTitle("")
                PrivacyProtocolStorage.savePrivacyProtocolUpdateContent("")
            }else{
                PrivacyProtocolStorage.savePrivacyProtocolUpdateStatus(it.update_status.toString())
                it.protocol_info?.title?.let {
                    PrivacyProtocolStorage.savePrivacyProtocolUpdateTitle(it)
                }
                it.protocol_info?.content?.let {
                    PrivacyProtocolStorage.savePrivacyProtocolUpdateContent(it)
                }
            }
            it.version?.let {
                PrivacyProtocolStorage.savePrivacyProtocolVersion(it)
            }
        }, failed = {
                errorMessage, errorCode ->

        })
    }
}
