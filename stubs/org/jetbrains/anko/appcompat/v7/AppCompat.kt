// Stand-in for Anko's appcompat-v7 alert factory (org.jetbrains.anko.appcompat.v7).
package org.jetbrains.anko.appcompat.v7

import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilderFactory
import org.jetbrains.anko.AndroidAlertBuilder

val appcompat: AlertBuilderFactory<AlertDialog> = ::AndroidAlertBuilder
