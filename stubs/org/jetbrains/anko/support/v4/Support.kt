// Stand-in for Anko's support-v4 Fragment helpers (org.jetbrains.anko.support.v4).
package org.jetbrains.anko.support.v4

import android.app.ProgressDialog
import androidx.fragment.app.Fragment
import org.jetbrains.anko.indeterminateProgressDialog as contextProgressDialog

fun Fragment.indeterminateProgressDialog(message: String? = null, title: String? = null,
                                         init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
    requireActivity().contextProgressDialog(message, title, init)
