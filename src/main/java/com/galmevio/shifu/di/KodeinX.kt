package com.galmevio.shifu.di

import com.github.salomonbrys.kodein.Kodein

/** The app's one Kodein container, built by the Application before any screen starts. */
object KodeinX {
    lateinit var kodein: Kodein
}
