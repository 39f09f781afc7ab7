// Stand-in for StfalconImageViewer, which no registry here serves: it shows the chosen image
// full screen over the given background, loaded through the given ImageLoader.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.ImageView
import com.stfalcon.imageviewer.loader.ImageLoader

class StfalconImageViewer {
    class Builder<T>(private val context: Context, private val images: Array<T>, private val imageLoader: ImageLoader<T>) {
        private var startPosition = 0
        private var hiddenStatusBar = true
        private var backgroundColor = 0xFF000000.toInt()

        fun withStartPosition(position: Int) = apply { startPosition = position }

        /**
         * The view is ignored here, whereas the library animates the opening from it.
         */
        fun withTransitionFrom(imageView: ImageView?) = this

        fun withHiddenStatusBar(hidden: Boolean) = apply { hiddenStatusBar = hidden }

        fun withBackgroundColor(color: Int) = apply { backgroundColor = color }

        /**
         * Only the start image is shown, without the library's paging through images.
         */
        fun show(): Dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
            val image = ImageView(context)
            image.setBackgroundColor(backgroundColor)
            imageLoader.loadImage(image, images[startPosition])
            setContentView(image)
            if (hiddenStatusBar) window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            show()
        }
    }
}
