/*
 * Registers the app's AppGlideModule so Glide's annotation processor generates the app-wide Glide
 * API.
 */
package com.quavirex.payvice

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
