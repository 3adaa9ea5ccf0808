/*
 * Maps short string keys to service base URLs and resolves them through get, which can redirect
 * the result using JVM system properties. Keys for several environments are declared as fields,
 * but the init block fills the map only for the eleven release keys. So get succeeds only for
 * those keys and throws IllegalStateException for every other one. pointed is the shared redirect
 * step: get passes it the stored host, and flags the release IM middle base URL so that it reads a
 * separate property.
 */
package com.lorvavik.jx.module.hostsetting

object HostConfig {
    /**
     * Written only in init, and private to this object, so its contents are fixed once the object
     * is first used.
     */
    private val hostMap = HashMap<String, String>()

    /**
     * These and the other non-release keys below have no map entry, so passing any of them to get
     * throws instead of returning a host.
     */
    val key_DockerDev_BaseUrl = "ddb"
    val key_DockerDev_Mall = "ddm"
    val key_DockerDev_Order = "ddo"
    val key_DockerDev_IM_Middle = "ddim1"
    val key_DockerDev_IM_Main = "ddim2"
    val key_DockerDev_Point = "ddp"
    val key_DockerDev_UploadFile = "dduf"
    val key_DockerDev_PushMessage = "ddpm"
    val key_DockerDev_H5 = "ddh5"

    val key_DockerStress_BaseUrl = "dhb"
    val key_DockerStress_Mall = "dhm"
    val key_DockerStress_Order = "dho"
    val key_DockerStress_IM_Middle = "dhim1"
    val key_DockerStress_IM_Main = "dhim2"
    val key_DockerStress_Point = "dhp"
    val key_DockerStress_UploadFile = "dhuf"
    val key_DockerStress_PushMessage = "dhpm"
    val key_DockerStress_H5 = "dhh5"

    val key_Dev_BaseUrl = "db"
    val key_Dev_Mall = "dm"
    val key_Dev_Order = "do"
    val key_Dev_IM_Middle = "dim1"
    val key_Dev_IM_Main = "dim2"
    val key_Dev_Point = "dp"
    val key_Dev_UploadFile = "duf"
    val key_Dev_PushMessage = "dpm"
    val key_Dev_H5 = "dh5"
    val key_DockerDev_Im_BaseUrl = "ddimb"
    val key_DockerDev_Im_Middle_BaseUrl = "ddimmb"
    val key_DockerStress_Im_BaseUrl = "dhimb"
    val key_DockerStress_Im_Middle_BaseUrl = "dhimmb"
    val key_DockerYace_BaseUrl = "dyb"
    val key_DockerYace_Point = "dyp"
    val key_DockerYace_UploadFile = "dyuf"
    val key_DockerYace_PushMessage = "dypm"
    val key_DockerYace_Im_BaseUrl = "dyimb"
    val key_DockerYace_Im_Middle_BaseUrl = "dyimmb"
    val key_DockerTest_BaseUrl = "dtb"
    val key_DockerTest_Point = "dtp"
    val key_DockerTest_UploadFile = "dtuf"
    val key_DockerTest_PushMessage = "dtpm"
    val key_DockerTest_Im_BaseUrl = "dtimb"
    val key_DockerTest_Im_Middle_BaseUrl = "dtimmb"
    val key_Dev_Im_BaseUrl = "dimb"
    val key_Dev_Im_Middle_BaseUrl = "dimmb"

    val key_Release_baseUrl = "1"
    val key_Release_mall = "2"
    val key_Release_order = "3"
    val key_Release_im_middle = "4"
    val key_Release_im_main = "5"
    val key_Release_point = "6"
    val key_Release_upload_file = "7"
    val key_Release_PushMessage = "8"
    val key_Release_H5 = "9"
    val key_Release_Im_BaseUrl = "10"
    val key_Release_Im_Middle_BaseUrl = "11"

    init {
        // Only release hosts are registered
        hostMap[key_Release_baseUrl] = "https://xsapp.edu-host.example/"
        hostMap[key_Release_mall] = "https://m.portal.example/"
        hostMap[key_Release_order] = "https://x.portal.example/"
        hostMap[key_Release_im_middle] = "https://middleim.edu-host.example"
        hostMap[key_Release_im_main] = "https://im.edu-host.example"
        hostMap[key_Release_point] = "https://logreport.edu-host.example/"
        hostMap[key_Release_upload_file] = "https://uploads.edu-host.example/"
        hostMap[key_Release_PushMessage] = "https://msg.edu-host.example/"
        hostMap[key_Release_H5] = "https://static.edu-host.example"
        hostMap[key_Release_Im_BaseUrl] = "https://ailearn-instruction.edu-host.example:38899/"
        hostMap[key_Release_Im_Middle_BaseUrl] = "https://api.edu-host.example/"
    }

    /**
     * A missing key fails at once rather than yielding null. Only key_Release_Im_Middle_BaseUrl
     * reads okay.im.host, so key_Release_im_middle still follows okay.host. For example, with
     * okay.host set to P, key_Release_mall's stored host ends in a slash, so get returns P plus a
     * slash. key_Release_H5's host has no trailing slash, so get returns P unchanged. With the
     * property unset, get returns the stored host as is.
     */
    operator fun get(key: String): String {
        return pointed(hostMap[key] ?: throw IllegalStateException("Nonexistent Key"), key == key_Release_Im_Middle_BaseUrl)
    }

    /**
     * The setting -Dokay.host=http://127.0.0.1:PORT points every host at the local backend
     * stand-in (stubs/server), and -Dokay.im.host the chat socket host (imSocket, the IM middle
     * host) at the stand-in's socket.io server; without them the host stays as given.
     */
    fun pointed(host: String, imSocket: Boolean = false): String =
        System.getProperty(if (imSocket) "okay.im.host" else "okay.host")?.let { if (host.endsWith("/")) "$it/" else it } ?: host
}
