package com.quavirex.payvice.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificate authority public keys TerminalDataHandler loads into the reader, in load order.
 * Like the AID values there, none are filled in.
 */
public class CapkKeys {
    public static final List<CapkKey> capkKeys = new ArrayList<>();
}
