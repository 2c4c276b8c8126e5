/*
 * Declares FundWalletService as an interface with no members at all.
 */
package com.quavirex.payvice.fundwallet

interface FundWalletService
