// Stand-in for the Newland mPOS device SDK (no registry serves it): only the members the app calls.
package com.newland.mtype.module.common.lcd;

import com.newland.mtype.Module;

public interface LCD extends Module {
    void clearScreen();

    void drawWithinTime(String message, int seconds);
}
