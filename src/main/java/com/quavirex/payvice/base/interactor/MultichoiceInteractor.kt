package com.quavirex.payvice.base.interactor

/**
 * The Multichoice side of cable TV. MultichoiceViewModel names the product the screen serves by
 * these values, and MultichoiceResult picks the receipt logo by their names.
 */
interface MultichoiceInteractor {
    enum class MultichoiceProduct { DSTV, GOTV }
}
