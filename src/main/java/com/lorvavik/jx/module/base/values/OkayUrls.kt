/*
 * Resolves the server hosts the app talks to for whichever environment HostSetting currently
 * reports. Each host property has a custom getter that reads the current host type again on every
 * access and maps it to a value. Nothing is cached, so a change of environment shows up on the
 * next read. Most hosts come from HostConfig through a separate key per environment, while the H5
 * and student-space hosts return fixed literals outside Release. A host type with no branch makes
 * any host getter throw IllegalStateException. The two Flutter delegate values never throw and
 * fall back to an empty string.
 */
package com.lorvavik.jx.module.base.values

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.module.hostsetting.FlutterDelegateInfo
import com.lorvavik.jx.module.hostsetting.HostConfig
import com.lorvavik.jx.module.hostsetting.HostSetting
import com.lorvavik.jx.module.hostsetting.HostType

/**
 * Okay使用到的 baseHost，接口不要加在这里
 */
object OkayUrls {
    /** callers also write `OkayUrls.getBaseHost()` */
    fun getBaseHost(): String = baseHost

    /**
     * Without this annotation the property getter would compile to a JVM method named
     * getBaseHost() and clash with the function above. Renaming it to baseHostValue lets both
     * exist, so Java callers see both getBaseHost() and baseHostValue().
     */
    @get:JvmName("baseHostValue")
    val baseHost: String
        get() {
            // For example, if the current type is DockerTest, the getter returns whatever
            // HostConfig holds under key_DockerTest_BaseUrl. Keys are picked per environment and
            // never shared between branches.
            return when(HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.get(HostConfig.key_Release_baseUrl)
                }
                HostType.DockerDev -> {
                    HostConfig.get(HostConfig.key_DockerDev_BaseUrl)
                }
                HostType.DockerStress -> {
                    HostConfig.get(HostConfig.key_DockerStress_BaseUrl)
                }
                HostType.DockerYace -> {
                    HostConfig.get(HostConfig.key_DockerYace_BaseUrl)
                }
                HostType.DockerTest -> {
                    HostConfig.get(HostConfig.key_DockerTest_BaseUrl)
                }
                HostType.Dev -> {
                    HostConfig.get(HostConfig.key_Dev_BaseUrl)
                }
                else -> {
                    // Reached for any host type without a branch above. A caller reading baseHost
                    // in that state gets an exception, not an empty string, and the same holds for
                    // every host getter below.
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Follows the same mapping as baseHost, using the Point key set. The key names differ in case
     * between Release (key_Release_point) and the other branches (key_..._Point), so they must be
     * used exactly as declared.
     */
    val pointHost: String
        get() {
            return when(HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.get(HostConfig.key_Release_point)
                }
                HostType.DockerDev -> {
                    HostConfig.get(HostConfig.key_DockerDev_Point)
                }
                HostType.DockerStress -> {
                    HostConfig.get(HostConfig.key_DockerStress_Point)
                }
                HostType.DockerYace -> {
                    HostConfig.get(HostConfig.key_DockerYace_Point)
                }
                HostType.DockerTest -> {
                    HostConfig.get(HostConfig.key_DockerTest_Point)
                }
                HostType.Dev -> {
                    HostConfig.get(HostConfig.key_Dev_Point)
                }
                else -> {
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Uses the upload-file key set. Release uses key_Release_upload_file, while the other branches
     * use the key_..._UploadFile form.
     */
    val uploadFileHost : String
        get() {
            return when(HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.get(HostConfig.key_Release_upload_file)
                }
                HostType.DockerDev -> {
                    HostConfig.get(HostConfig.key_DockerDev_UploadFile)
                }
                HostType.DockerStress -> {
                    HostConfig.get(HostConfig.key_DockerStress_UploadFile)
                }
                HostType.DockerYace -> {
                    HostConfig.get(HostConfig.key_DockerYace_UploadFile)
                }
                HostType.DockerTest -> {
                    HostConfig.get(HostConfig.key_DockerTest_UploadFile)
                }
                HostType.Dev -> {
                    HostConfig.get(HostConfig.key_Dev_UploadFile)
                }
                else -> {
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Uses the PushMessage key set, one key per environment, with the same fallthrough to an
     * exception.
     */
    val pushMessageHost: String
        get() {
            return when (HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.get(HostConfig.key_Release_PushMessage)
                }
                HostType.DockerDev -> {
                    HostConfig.get(HostConfig.key_DockerDev_PushMessage)
                }
                HostType.DockerStress -> {
                    HostConfig.get(HostConfig.key_DockerStress_PushMessage)
                }
                HostType.DockerYace -> {
                    HostConfig.get(HostConfig.key_DockerYace_PushMessage)
                }
                HostType.DockerTest -> {
                    HostConfig.get(HostConfig.key_DockerTest_PushMessage)
                }
                HostType.Dev -> {
                    HostConfig.get(HostConfig.key_Dev_PushMessage)
                }
                else -> {
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Only the Release branch goes through HostConfig.pointed. The other five branches return
     * their literal as written, so whatever pointed does to a value affects Release alone. Every
     * value here ends with a slash.
     */
    val h5Host: String
        get() {
            return when (HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.pointed("https://jzapp.prod.example/")
                }
                HostType.DockerDev -> {
                    "https://jzapp-dev.test.example/"
                }
                HostType.DockerStress -> {
                    "https://jzapp-stress.test.example/"
                }
                HostType.DockerYace -> {
                    "https://jzapp-yace.test.example/"
                }
                HostType.DockerTest -> {
                    "https://jzapp-test.test.example/"
                }
                HostType.Dev -> {
                    "https://appmiddle-xin.test.example/"
                }
                else -> {
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Has the same shape as h5Host, but none of these values ends with a slash. Joining a path
     * onto it therefore has to supply the separator, unlike with h5Host.
     */
    val studentSpaceHost: String
        get() {
            return when (HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.pointed("https://student.prod.example")
                }
                HostType.DockerDev -> {
                    "https://student-dev.test.example"
                }
                HostType.DockerStress -> {
                    "https://student-stress.test.example"
                }
                HostType.DockerYace -> {
                    "https://student-yace.test.example"
                }
                HostType.DockerTest -> {
                    "https://student-test.test.example"
                }
                HostType.Dev -> {
                    "http://xin-student.test.example"
                }
                else -> {
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Uses the Im_BaseUrl key set. This set is separate from the Im_Middle keys used by
     * imMiddleHost, so the two hosts can be configured independently.
     */
    val imHost: String
        get() {
            return when (HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.get(HostConfig.key_Release_Im_BaseUrl)
                }
                HostType.DockerDev -> {
                    HostConfig.get(HostConfig.key_DockerDev_Im_BaseUrl)
                }
                HostType.DockerStress -> {
                    HostConfig.get(HostConfig.key_DockerStress_Im_BaseUrl)
                }
                HostType.DockerYace -> {
                    HostConfig.get(HostConfig.key_DockerYace_Im_BaseUrl)
                }
                HostType.DockerTest -> {
                    HostConfig.get(HostConfig.key_DockerTest_Im_BaseUrl)
                }
                HostType.Dev -> {
                    HostConfig.get(HostConfig.key_Dev_Im_BaseUrl)
                }
                else -> {
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Uses the Im_Middle_BaseUrl key set, with the same per-environment selection and exception
     * fallthrough as imHost.
     */
    val imMiddleHost: String
        get() {
            return when (HostSetting.getCurrentHostType()) {
                HostType.Release -> {
                    HostConfig.get(HostConfig.key_Release_Im_Middle_BaseUrl)
                }
                HostType.DockerDev -> {
                    HostConfig.get(HostConfig.key_DockerDev_Im_Middle_BaseUrl)
                }
                HostType.DockerStress -> {
                    HostConfig.get(HostConfig.key_DockerStress_Im_Middle_BaseUrl)
                }
                HostType.DockerYace -> {
                    HostConfig.get(HostConfig.key_DockerYace_Im_Middle_BaseUrl)
                }
                HostType.DockerTest -> {
                    HostConfig.get(HostConfig.key_DockerTest_Im_Middle_BaseUrl)
                }
                HostType.Dev -> {
                    HostConfig.get(HostConfig.key_Dev_Im_Middle_BaseUrl)
                }
                else -> {
                    throw IllegalStateException("error environment")
                }
            }
        }

    /**
     * Returns an empty string unless U.isDebugAPK() is true. In that case FlutterDelegateInfo is
     * never called.
     */
    val flutterDelegateIP: String
        get() {
            return if (U.isDebugAPK()) {
                // runCatching turns any exception from getIP() into an empty string, and the
                // trailing elvis turns a null result into an empty string. For example, if getIP()
                // throws, the value is "", and if it returns null, the value is also "". Callers
                // therefore always receive a non-null String.
                kotlin.runCatching {
                    FlutterDelegateInfo.getIP()
                }.getOrElse {
                    ""
                } ?: ""
            } else {
                ""
            }
        }

    /**
     * The port is returned as a String, not a number. It follows the same debug check and the same
     * exception-to-empty and null-to-empty fallback as flutterDelegateIP, so callers must handle
     * "" as meaning no port.
     */
    val flutterDelegatePort: String
        get() {
            return if (U.isDebugAPK()) {
                kotlin.runCatching {
                    FlutterDelegateInfo.getPort()
                }.getOrElse {
                    ""
                } ?: ""
            } else {
                ""
            }
        }
}
