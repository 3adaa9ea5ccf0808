package com.lorvavik.jx.module.account.data.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * Password encryption for the passport API: DES/ECB/PKCS5Padding under the first 8 bytes of the
 * key that sapi/passport/user/key hands out, UTF-8 text in, Base64 (no line breaks) out.
 */
object DesUtil {

    fun encrypt(plain: String, key: String): String {
        // DESKeySpec takes the first 8 bytes, and a key under 8 UTF-8 bytes throws
        // InvalidKeyException.
        val secret = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        // ECB uses no IV, so the same password and key always give the same output.
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, secret) }
        // NO_WRAP keeps the result on one line.
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
