/*
 * Shared helpers for the Robolectric tests: they start the menu activity, fetch objects from the
 * app's Kodein container, and find rows and dialogs. After each click they call idle, so that work
 * posted back to the main looper runs before assertions.
 */
package com.galmevio.shifu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import com.github.salomonbrys.kodein.instance
import java.io.File

/** Runs the main looper until the background work that the screens started has come back. */
fun idle(rounds: Int = 20) {
    // Each round drains the main looper, then sleeps 10 ms so other threads can post more; twenty
    // rounds wait about 200 ms, and slower work is missed.
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The texts a person sees on the view tree, in drawing order. */
fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    // Blank texts are dropped, so empty fields add nothing.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun screenshot(activity: Activity, name: String): File {
    val view = activity.window.decorView
    // The decor view must already have a size; a zero width or height makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/screenshots/$name.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

inline fun <reified T : Any> inject(): T = com.galmevio.shifu.di.KodeinX.kodein.instance()

fun startMenu(): com.galmevio.shifu.view.activity.impl.MainActivity =
    org.robolectric.Robolectric.buildActivity(com.galmevio.shifu.view.activity.impl.MainActivity::class.java).setup().get().also { idle() }

fun signIn() {
    inject<com.galmevio.shifu.data.preference.IPreferencesManager>().userId = 7
}

/**
 * Searches every list in the map and throws NoSuchElementException when no product has the id.
 */
fun product(id: String) = inject<com.galmevio.shifu.Singleton.ProductListSingleton>().getProductList().values.flatten().first { it.id == id }

/** The menu row that shows the product with this name. */
fun row(activity: Activity, name: String): View {
    val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(com.galmevio.shifu.R.id.menuList)
    // Only rows currently attached to the RecyclerView are searched, so a product scrolled out of
    // view makes first throw.
    return (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(com.galmevio.shifu.R.id.productName)?.text == name }
}

fun View.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

fun dialogText(): String = visibleTexts(latestDialog().window!!.decorView).joinToString("|")

fun pressDialogButton(which: Int) {
    latestDialog().getButton(which).performClick()
    idle()
}
