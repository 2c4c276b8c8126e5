/*
 * Builds ViewModels for ViewModelProvider by matching the requested class against a fixed list of
 * ViewModel types and constructing the first match with the Application given to the factory. Each
 * branch tests isAssignableFrom, so the order of the branches decides which instance is created
 * when a broader type is requested. A class that matches no branch ends creation with a thrown
 * Throwable.
 */
package com.quavirex.payvice.viewmodelfactory

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quavirex.payvice.account.balance.viewmodel.BalanceViewModel
import com.quavirex.payvice.account.history.viewmodel.HistoryViewModel
import com.quavirex.payvice.airtime.viewmodel.AirtimeActivityViewModel
import com.quavirex.payvice.baseimpl.viewmodel.WalletFragmentViewModel
import com.quavirex.payvice.vas.cabletv.viewmodel.MultichoiceViewModel
import com.quavirex.payvice.vas.cabletv.viewmodel.StartimesViewModel
import com.quavirex.payvice.vas.electricity.ElectricityViewModel
import com.quavirex.payvice.vas.internet.viewmodel.SmileServiceViewModel
import com.quavirex.payvice.vas.jamb.viewmodel.JambVIewModel
import com.quavirex.payvice.vas.lcc.viewmodel.LCCViewModel
import com.quavirex.payvice.vas.vicebanking.viewmodel.ViceBankingViewModel

/**
 * Needed because the instance is built as a ViewModel and then cast to the generic T at the
 * return.
 */
@Suppress("UNCHECKED_CAST")
class ViewModelFactory(val context: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Branches are tried from top to bottom. Requesting ViewModel::class.java itself matches
        // the first branch and yields an AirtimeActivityViewModel, since every listed class is
        // assignable to ViewModel.
        val model: ViewModel = when {
            modelClass.isAssignableFrom(AirtimeActivityViewModel::class.java) -> AirtimeActivityViewModel(context)
            modelClass.isAssignableFrom(ElectricityViewModel::class.java) -> ElectricityViewModel(context)
            modelClass.isAssignableFrom(StartimesViewModel::class.java) -> StartimesViewModel(context)
            modelClass.isAssignableFrom(MultichoiceViewModel::class.java) -> MultichoiceViewModel(context)
            modelClass.isAssignableFrom(LCCViewModel::class.java) -> LCCViewModel(context)
            modelClass.isAssignableFrom(SmileServiceViewModel::class.java) -> SmileServiceViewModel(context)
            modelClass.isAssignableFrom(ViceBankingViewModel::class.java) -> ViceBankingViewModel(context)
            modelClass.isAssignableFrom(BalanceViewModel::class.java) -> BalanceViewModel(context)
            modelClass.isAssignableFrom(HistoryViewModel::class.java) -> HistoryViewModel(context)
            modelClass.isAssignableFrom(WalletFragmentViewModel::class.java) -> WalletFragmentViewModel(context)
            modelClass.isAssignableFrom(BalanceViewModel::class.java) -> BalanceViewModel(context)
            modelClass.isAssignableFrom(HistoryViewModel::class.java) -> HistoryViewModel(context)
            modelClass.isAssignableFrom(WalletFragmentViewModel::class.java) -> WalletFragmentViewModel(context)
            modelClass.isAssignableFrom(JambVIewModel::class.java) -> JambVIewModel(context)
            else -> throw Throwable("The class " + modelClass + " is not an Instance of viewmodel")
        }
        // The cast is unchecked under erasure. It holds because each branch builds either the
        // requested class or a subclass of it.
        return model as T
    }

}
