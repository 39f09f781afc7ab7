// Part of the StfalconImageViewer stand-in (see StfalconImageViewer.kt).
package com.stfalcon.imageviewer.loader

import android.widget.ImageView

interface ImageLoader<T> {
    fun loadImage(imageView: ImageView, image: T)
}
