/*
 * Base for activities that build their UI in setupUi; runActivity starts another activity and,
 * when asked, finishes this one.
 */
package com.galmevio.shifu.view.activity.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity(@Suppress("UNUSED_PARAMETER") activity: AppCompatActivity) : AppCompatActivity() {

    protected abstract fun setupUi()

    protected fun runActivity(activityClass: Class<*>, finish: Boolean) {
        startActivity(Intent(this, activityClass))
        if (finish) finish()
    }
}
