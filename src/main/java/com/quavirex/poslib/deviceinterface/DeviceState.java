package com.quavirex.poslib.deviceinterface;

/**
 * Progress and outcome of a card reader's work (sent on as an Intent extra, so Serializable as
 * every enum is).
 */
public enum DeviceState {
    INFO,
    PROCESSING,
    INSERT_CARD,
    AWAITING_ONLINE_RESPONSE,
    APPROVED,
    DECLINED,
    FAILED
}
