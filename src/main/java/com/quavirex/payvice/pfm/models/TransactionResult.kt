/*
 * Declares TransactionResult as an empty class with no properties or methods.
 */
package com.quavirex.payvice.pfm.models

class TransactionResult
