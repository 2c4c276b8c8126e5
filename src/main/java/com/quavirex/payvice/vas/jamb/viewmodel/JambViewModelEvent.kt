/*
 * Names the JAMB ViewModel's event contract, adding nothing to BaseServicePresenter.
 */
package com.quavirex.payvice.vas.jamb.viewmodel

import com.quavirex.payvice.base.presenter.BaseServicePresenter

interface JambViewModelEvent : BaseServicePresenter
