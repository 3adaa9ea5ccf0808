package com.lorvavik.jx.module.student.updateapk

import com.lorvavik.jx.lib.baseutil.getLocalStorage

/**
 * The newest version code the server announced (or the one the user put off with "下次再说").
 */
object VersionUpdateStorage {
    private const val update_version = "update_version"

    /**
     * The value is stored as text. If it doesn't parse as an Int, getUpdateVersion reads it back
     * as null.
     */
    fun saveUpdateVersion(version: String) {
        getLocalStorage().save(update_version, version)
    }

    /** null until a version has been stored */
    fun getUpdateVersion(): Int? = getLocalStorage().get(update_version)?.toIntOrNull()
}
