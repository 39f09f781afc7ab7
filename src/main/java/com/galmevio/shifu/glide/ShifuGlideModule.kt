package com.galmevio.shifu.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/** Makes Glide's compiler generate GlideApp in this package. */
@GlideModule
class ShifuGlideModule : AppGlideModule()
