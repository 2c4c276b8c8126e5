/*
 * Adds no members to BaseView; serves as BankListViewModel's view type.
 */
package com.quavirex.payvice.vas.vicebanking.view

import com.quavirex.payvice.commons.BaseView

interface BankListView : BaseView
