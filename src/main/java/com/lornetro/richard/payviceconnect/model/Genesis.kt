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

    /**
     * One showing of a film at a cinema house: its screen, start and the price of each ticket class
     * it sells (keys regular, premium, combo, vip, 3d_with_glasses, 3d_without_glasses).
     */
    data class Movie(
        @Expose var movie_id: String = "",
        @Expose var title: String = "",
        @Expose var screen: String = "",
        @Expose var startDate: String = "",
        @Expose var startTime: String = "",
        @Expose var prices: Map<String, String> = mapOf()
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
        @Expose val clientReference: String?,
        @Expose val ticketClass: String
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
        @Expose var movieTitle: String = "",
        @Expose var screen: String = "",
        @Expose var startDate: String = "",
        @Expose var startTime: String = "",
        @Expose var amount: String = "",
        @Expose var reference: String = "",
        @Expose var transactionID: String = ""
    ) : Serializable
}
