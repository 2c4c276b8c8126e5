// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype;

public enum ModuleType {
    COMMON_PININPUT, COMMON_LCD, COMMON_EMV, COMMON_PRINTER, COMMON_CARDREADER, COMMON_KEYBOARD, COMMON_SWIPER,
    COMMON_ICCARD, COMMON_QPBOC, COMMON_RFCARD, COMMON_BUZZER
}
