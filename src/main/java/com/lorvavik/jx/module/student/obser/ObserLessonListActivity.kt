/*
 * Hosts the lesson list screen. launch puts a DataItem into the intent as an extra. onCreate reads
 * it back and places an ObserLessonListFragment carrying it into the container.
 */
package com.lorvavik.jx.module.student.obser

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.obser.bean.ObserKListResp

class ObserLessonListActivity : OkayBaseActivity() {
    companion object {
        fun launch(context: Context, info: ObserKListResp.DataItem) {
            val intent = Intent(context, ObserLessonListActivity::class.java)
            intent.putExtra("info", info)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.obser_activity_lesson_list)

        // The safe cast yields null when the extra is missing or of another type, and the fragment
        // then receives that null.
        val info = intent.getSerializableExtra("info") as? ObserKListResp.DataItem

        // commitNowAllowingStateLoss runs the transaction at once, so the fragment exists when
        // onCreate returns. It does not throw if the activity state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, ObserLessonListFragment().apply {
                this.info = info
            })
            .commitNowAllowingStateLoss()
    }
}
