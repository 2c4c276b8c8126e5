package com.quavirex.payvice.vas.lcc.interactor

/**
 * The toll and fare products the LCC screens sell.
 */
interface LCCInteractor {
    enum class TOLLFAREProduct { LCC }
}
