package com.quavirex.payvice.models

import java.io.Serializable

/** Element of WalletHistotyAdapter.History.subAgents, which nothing fills. */
class SubAgent : Serializable
