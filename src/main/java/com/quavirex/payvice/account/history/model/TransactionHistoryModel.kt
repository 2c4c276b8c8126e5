package com.quavirex.payvice.account.history.model

class TransactionHistoryModel {
    /** The product names history can be filtered by. */
    data class Allproducts(val message: String, val products: List<String>)

    /** Body of v1/payvice/transaction/history (wallet movements); page and limit are sent as text. */
    data class HistoryRequestBody(val wallet: String, val terminal: String, val userId: String, val password: String,
                                  val startDate: String, val endDate: String, val limit: String, val page: String,
                                  val product: String, val productName: String)

    /** Body of v1/payvice/transaction/details (all transactions); blank fields do not filter. */
    data class TransactionDetailsBody(val terminalId: String, val wallet: String, val userId: String, val password: String,
                                      val reference: String, val clientReference: String, val status: String,
                                      val category: String, val type: String, val channel: String,
                                      val paymentMethod: String, val beneficiary: String, val amount: String,
                                      val startDate: String, val endDate: String, val search: String,
                                      val page: String, val limit: String, val product: String)

    data class HistoryTransactionResponse(val data: Data)

    /** status 1 is a good answer. */
    data class Data(val status: Int, val message: String?, val transactionSummary: Summary, val transactions: List<Transactions>)

    data class Summary(val count: Int, val currentPage: Int, val lastPage: Int)

    /** One wallet movement: amounts are naira text, type Debit or Credit. */
    data class Transactions(val category: String, val product: String, val type: String, val walletID: String,
                            val reference: String, val amount: String, val commissionAmount: String,
                            val balanceAfter: String, val description: String, val beneficiary: String,
                            val originalTransactionReference: String, val originalTransactionAmount: String,
                            val originalTransactionCategory: String, val originalTransactionType: String,
                            val originalTransactionProduct: String, val originalTransactionDescription: String,
                            val date: String, val token: String)
}
