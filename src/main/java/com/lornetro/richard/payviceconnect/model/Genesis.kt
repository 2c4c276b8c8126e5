package com.lornetro.richard.payviceconnect.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class Genesis {

    /** A cinema house of the ticket service. */
    data class CimaHouse(
        @Expose var cinema_id: String = "",
        @Expose var name: String = "",
        @Expose var location: String = ""
    ) : Serializable

    /** A film showing at a cinema house. */
    data class Movie(
        @Expose var movie_id: String = "",
        @Expose var title: String = "",
        @Expose var showTime: String = "",
        @Expose var price: String = ""
    ) : Serializable

    data class GetMoviesRequest(
        @Expose val cinema_id: String
    )

    data class BuyTicketRequest(
        @Expose val wallet: String,
        @Expose val username: String,
        @Expose val password: String?,
        @Expose val pin: String?,
        @Expose val cinema_id: String,
        @Expose val movie_id: String,
        @Expose val quantity: Int,
        @Expose val amount: String,
        @Expose val phone: String,
        @Expose val email: String,
        @Expose val clientReference: String?
    )

    data class ValidateTicketRequest(
        @Expose val ticket: String
    )

    data class DeactivateTicketRequest(
        @Expose val ticket: String,
        @Expose val wallet: String,
        @Expose val username: String
    )

    /**
     * One reply shape for every ticket call; the lists and ticket fields a call does not fill stay
     * empty.
     */
    data class GenesisResponses(
        @Expose var status: Int = 0,
        @Expose var error: Boolean = true,
        @Expose var message: String = "",
        @Expose var cinemas: List<CimaHouse> = arrayListOf(),
        @Expose var movies: List<Movie> = arrayListOf(),
        @Expose var ticket: String = "",
        @Expose var amount: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable
}
