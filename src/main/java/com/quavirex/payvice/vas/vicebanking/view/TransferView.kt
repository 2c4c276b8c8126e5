/*
 * Adds no members of its own beyond those inherited from BaseView.
 */
package com.quavirex.payvice.vas.vicebanking.view

import com.quavirex.payvice.commons.BaseView

interface TransferView : BaseView
