/*
 * Takes the launcher activity's class name from the package manager's launch intent, loads it by
 * reflection and builds it with Robolectric. Native graphics mode is used so the screenshot holds
 * rendered pixels.
 */
package com.galmevio.shifu

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the app as Android does, from the launcher intent, prints the screen and writes a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The !! fails the test when the manifest declares no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        idle()
        visibleTexts(activity.window.decorView).forEach { println(it) }
        println("screenshot: " + screenshot(activity, "start").absolutePath)
    }
}
