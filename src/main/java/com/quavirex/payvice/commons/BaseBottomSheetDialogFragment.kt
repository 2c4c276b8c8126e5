package com.quavirex.payvice.commons

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base class for all dialog fragments.
 *
 */
abstract class BaseBottomSheetDialogFragment<V : BaseView> : BottomSheetDialogFragment() {
    /**
     * Subclasses build and return their own view, typed to the BaseView they implement.
     */
    abstract fun createView(): V
}
