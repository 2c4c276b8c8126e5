/*
 * Keeps one LiveData per network, each fed by a DAO query subscribed on the io scheduler. Inserts
 * and deletes go through the same DAO on io. All subscriptions go into one CompositeDisposable,
 * which is cleared together with the view model.
 */
package com.quavirex.payvice.airtime

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quavirex.payvice.App
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The saved airtime beneficiaries of each network, read from the app's Beneficiary table. Each
 * list is emitted again whenever the table changes, so an insert or delete shows up at once.
 */
class AirtimeBeneficiaryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Declared before the four lists because their initializers call beneficiaries(), which uses
     * the DAO and disposables, and Kotlin runs property initializers from top to bottom.
     */
    private val beneficiaryDao = (application as App).getDb().beneficiaryDao()
    private val disposables = CompositeDisposable()

    val airtelBeneficiaries: LiveData<List<AirtimeBeneficiaryEntity>>? = beneficiaries(0)
    val gloBeneficiaries: LiveData<List<AirtimeBeneficiaryEntity>>? = beneficiaries(1)
    val nineMobileBeneficiaries: LiveData<List<AirtimeBeneficiaryEntity>>? = beneficiaries(2)
    val mtnBeneficiaries: LiveData<List<AirtimeBeneficiaryEntity>>? = beneficiaries(3)

    /**
     * network indexes NETWORKS, so 3 queries "Mtn". The LiveData holds no value until the first
     * rows arrive. postValue is used because the rows are delivered off the main thread, and
     * errors are only printed.
     */
    private fun beneficiaries(network: Int): LiveData<List<AirtimeBeneficiaryEntity>> {
        val list = MutableLiveData<List<AirtimeBeneficiaryEntity>>()
        disposables.add(beneficiaryDao.getAll(AirtimeBeneficiaryEntity.NETWORKS[network])
            .subscribeOn(Schedulers.io())
            .subscribe({ rows -> list.postValue(rows.map { AirtimeBeneficiaryEntity.of(it) }) }, { it.printStackTrace() }))
        return list
    }

    fun insert(airtimeBeneficiaryEntity: AirtimeBeneficiaryEntity) {
        disposables.add(Completable.fromAction { beneficiaryDao.insert(airtimeBeneficiaryEntity.toBeneficiary()) }
            .subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() }))
    }

    fun delete(airtimeBeneficiaryEntity: AirtimeBeneficiaryEntity) {
        disposables.add(Completable.fromAction { beneficiaryDao.delete(airtimeBeneficiaryEntity.toBeneficiary()) }
            .subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() }))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
