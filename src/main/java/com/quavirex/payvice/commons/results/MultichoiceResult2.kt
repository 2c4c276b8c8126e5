/*
 * Declares an activity subclass with no body, adding nothing to AppCompatActivity.
 */
package com.quavirex.payvice.commons.results

import androidx.appcompat.app.AppCompatActivity

class MultichoiceResult2 : AppCompatActivity()
