package com.lornetro.richard.payviceconnect.utils

/**
 * The services whose history PayviceServices.GetServiceHistory asks for; the name goes into the path.
 */
enum class PaviceConstants {
    AIRTIME, DATA, MULTICHOICE, STARTIMES, SMILE, ELECTRICITY, GENESIS
}
