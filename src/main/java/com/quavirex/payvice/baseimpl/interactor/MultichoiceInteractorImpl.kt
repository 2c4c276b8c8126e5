package com.quavirex.payvice.baseimpl.interactor

import android.content.Context
import com.quavirex.payvice.base.interactor.MultichoiceInteractor

/** The Multichoice interactor MultichoiceViewModel keeps; the view model talks to the REST service itself. */
class MultichoiceInteractorImpl(val context: Context) : MultichoiceInteractor
