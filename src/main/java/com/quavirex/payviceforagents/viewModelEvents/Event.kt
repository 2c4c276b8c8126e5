package com.quavirex.payviceforagents.viewModelEvents

/**
 * LiveData content that is handed out once: contentIfNotHandled gives it the first time, then null.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }
}
