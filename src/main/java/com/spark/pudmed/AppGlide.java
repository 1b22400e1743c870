package com.spark.pudmed;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Makes Glide's annotation processor generate com.spark.pudmed.GlideApp. */
@GlideModule
public final class AppGlide extends AppGlideModule {
}
