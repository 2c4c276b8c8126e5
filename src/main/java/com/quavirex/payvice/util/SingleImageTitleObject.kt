package com.quavirex.payvice.util

import androidx.annotation.DrawableRes

/** One choice of a list with an image: a Startimes bundle is its bouquet (title), price text and cycle. */
data class SingleImageTitleObject(val title: String, @DrawableRes val image: Int, val amount: String, val cycle: String)
