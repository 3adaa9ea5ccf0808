/*
 * Combines integer archives into one read-only archive that reports their sum.
 */
package com.lorvavik.phone.common.kv

fun summary(vararg archives: IArchive<Int>): IArchive<Int> = IntArchiveSummary(archives)
