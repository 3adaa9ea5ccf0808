package com.lorvavik.phone.common.kv

import androidx.lifecycle.MutableLiveData
import com.lorvavik.phone.common.kv.disk.SharedPreferencesDiskIOFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheTest {

    private val app = RuntimeEnvironment.getApplication()

    /** a value written through a disk archive is read back by a new store over the same file */
    @Test
    fun diskArchiveKeepsTheValueOnDisk() {
        val factory = SharedPreferencesDiskIOFactory(app)
        // A global-scope disk cache named kv_disk writes to the preferences file kv_disk_global.
        val cache = Cache.Disk("kv_disk", CacheScope.Global, factory)
        val count by cache.archive("count", 0)
        count.value = 7

        // A store built fresh over the same file shows the value was written to disk, not only
        // held in memory.
        val freshIO = factory.create(Cache.Disk("kv_disk", CacheScope.Global, factory), "global")
        assertEquals(7, freshIO.read(count as Archive<Int>))
        // The value is kept as a string in the preferences.
        assertEquals(7, app.getSharedPreferences("kv_disk_global", 0).getString("count", null)?.toInt())
    }

    /** a switchable cache keeps one value per identifier, in memory and on disk */
    @Test
    fun switchableDoubleCacheKeepsOneValuePerUser() {
        val uid = MutableLiveData("u1")
        // The scope follows uid, so each identifier gets its own value and its own preferences
        // file, such as kv_users_u2.
        val cache = Cache.Double("kv_users", CacheScope.Switchable(uid), SharedPreferencesDiskIOFactory(app))
        val stars by cache.archive("stars", 0)
        stars.value = 5

        uid.value = "u2"
        // A user with nothing stored reads the default, 0.
        assertEquals(0, stars.value)
        stars.value = 2
        uid.value = "u1"
        // Switching back brings back u1's value, not the last value written.
        assertEquals(5, stars.value)
        assertEquals("2", app.getSharedPreferences("kv_users_u2", 0).getString("stars", null))
    }
}
